package upgrade.dao;

import java.util.List;

import network.model.PartData;

/**
 * Data access for the PartData table, keyed by the generated uid.
 */
public interface PartUserDao {

    void insert(PartData... p);

    void delete(PartData... p);

    void update(PartData... p);

    void delete();

    PartData get(int seq);

    List<PartData> get();

    List<PartData> getChildren(int pIdx);
}
