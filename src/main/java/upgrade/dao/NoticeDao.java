package upgrade.dao;

import java.util.List;

import network.model.Notice;

/**
 * Data access for the Notice table, keyed by noticeId. A notice is deleted by clearing its cdate:
 * the row stays, so a later fetch of the same notice does not bring it back.
 */
public interface NoticeDao {

    /**
     * Notices not deleted, oldest first (AlarmListAdapter.addAll reverses the list in place).
     */
    List<Notice> get();

    /**
     * Every stored notice, deleted ones included.
     */
    List<Notice> getAll();

    /**
     * Also finds a deleted notice; null when the notice was never stored.
     */
    Notice get(long id);

    /**
     * Replaces a stored notice with the same id.
     */
    void insert(Notice... notices);

    /**
     * Rewrites every column of each notice's row, found by noticeId. Unlike insert, a notice not
     * yet stored is not added.
     */
    void update(Notice... notices);

    /**
     * Deletes every notice by clearing its cdate.
     */
    void deleteAll();

    /**
     * Removes every row.
     */
    void delete();
}
