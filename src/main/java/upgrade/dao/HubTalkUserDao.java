/*
 * Declares the Room data access for HubTalkUser rows. Writes take whole objects in varargs
 * batches, and reads select rows by numeric _id, by uid ignoring case, or by a substring search.
 */
package upgrade.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import network.model.HubTalkUser;

@Dao
public interface HubTalkUserDao {
    @Insert
    void insert(HubTalkUser... hubTalkUsers);

    @Delete
    void delete(HubTalkUser... member);
    @Query("delete from HubTalkUser")
    void delete();

    @Update
    void update(HubTalkUser... hubTalkUsers);

    @Query("select distinct * from HubTalkUser")
    List<HubTalkUser> get();

    @Query("select distinct * from HubTalkUser WHERE _id in(:ids)")
    List<HubTalkUser> get(int[] ids);

    @Query("select distinct * from HubTalkUser WHERE _id = :id")
    HubTalkUser get(int id);

    @Query("select distinct * from HubTalkUser WHERE uid = :uid collate nocase")
    HubTalkUser get(String uid);

    /**
     * The keys value is wrapped in % on both sides, so keys "an" matches any uid or name
     * containing "an". A % or _ inside keys also acts as a wildcard.
     */
    @Query("select distinct * from HubTalkUser WHERE uid LIKE '%' || :keys || '%' OR name LIKE '%' || :keys || '%' collate nocase")
    List<HubTalkUser> find(String keys);

}
