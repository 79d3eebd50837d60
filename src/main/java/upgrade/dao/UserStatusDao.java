/*
 * Declares UserStatus access: varargs insert, update and delete, a delete with no arguments, and
 * lookups by int, int array, String seq or all.
 */
package upgrade.dao;

import data.UserStatus;

import java.util.List;

public interface UserStatusDao {

    public void insert(UserStatus... args);

    public void update(UserStatus... args);

    public void delete(UserStatus... args);

    public void delete();

    public UserStatus get(int idx);

    public List<UserStatus> get(int[] idxs);

    public UserStatus get(String seq);

    public List<UserStatus> get();

}
