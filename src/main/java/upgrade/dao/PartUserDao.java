package upgrade.dao;

import java.util.List;

import network.model.PartData;

/**
 * Data access for the PartData table, keyed by the generated uid.
 */
public interface PartUserDao {

    void insert(PartData... parts);

    void delete(PartData... parts);

    void update(PartData... parts);

    /**
     * Removes every row of the PartData table.
     */
    void delete();

    PartData get(int seq);

    List<PartData> get();

    List<PartData> getChildren(int pIdx);
}
