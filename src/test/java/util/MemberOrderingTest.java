/*
 * Checks the order Collections.sort gives HubTalkUser objects made from bare user names, and the
 * header text each one reports. One test pins the exact order and headers of a mixed list. The
 * other only demands that no header appears again after a different one has followed it.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import network.model.HubTalkUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The member lists sort users with HubTalkUser.compareTo and put a sticky header over each run
 * of equal getHeaderText values.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberOrderingTest {

    private static List<HubTalkUser> sortedUsers(String... names) {
        List<HubTalkUser> users = new ArrayList<>();
        for (String name : names) {
            HubTalkUser user = new HubTalkUser();
            user.setUserName(name);
            users.add(user);
        }
        Collections.sort(users);
        return users;
    }

    @Test
    public void koreanThenEnglishThenDigitsThenOthers() {
        List<HubTalkUser> users = sortedUsers("#tag", "9lives", "Bob", "홍길동", "123", "alice", "나영", "김철수", "Avocado", "강감찬", "까치");

        List<String> names = new ArrayList<>();
        List<String> headers = new ArrayList<>();
        for (HubTalkUser user : users) {
            names.add(user.getUserName());
            headers.add(user.getHeaderText());
        }
        // Korean names come first, then Latin ones in case-insensitive order, then names led by a
        // digit compared as text, so 123 precedes 9lives, then the rest.
        assertEquals(Arrays.asList("강감찬", "김철수", "까치", "나영", "홍길동", "alice", "Avocado", "Bob", "123", "9lives", "#tag"), names);
        // A Korean header is the leading consonant, with the doubled ㄲ kept apart from ㄱ; a Latin
        // header is the upper-cased first letter; any other header is the first character.
        assertEquals(Arrays.asList("ㄱ", "ㄱ", "ㄲ", "ㄴ", "ㅎ", "A", "A", "B", "1", "9", "#"), headers);
    }

    @Test
    public void eachHeaderIsOneRun() {
        List<HubTalkUser> users = sortedUsers("bora", "Ann", "아람", "ㅇ", "Brian", "0", "!", "안나", "앤", "~", "apple", "00");

        Set<String> closed = new HashSet<>();
        String current = null;
        for (HubTalkUser user : users) {
            String header = user.getHeaderText();
            if (!header.equals(current)) {
                // A header is closed once a different one follows it, so meeting it again means
                // its users were split into two runs.
                assertFalse(header + " comes back in " + users, closed.contains(header));
                if (current != null) {
                    closed.add(current);
                }
                current = header;
            }
        }
    }
}
