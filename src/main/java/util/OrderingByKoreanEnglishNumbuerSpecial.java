package util;

import java.util.Comparator;

/**
 * Orders names Korean first, then English, then numbers, then any other character, comparing
 * letter by letter: first by that kind, then by CharUtil.getChosung (so each list header is one
 * run of names), then by the letter itself without case.
 */
public class OrderingByKoreanEnglishNumbuerSpecial {
    private static final Comparator<String> comparator = new Comparator<String>() {
        @Override
        public int compare(String left, String right) {
            int length = Math.min(left.length(), right.length());
            for (int i = 0; i < length; i++) {
                char l = left.charAt(i);
                char r = right.charAt(i);
                int result = Integer.compare(getGroup(l), getGroup(r));
                if (result == 0) {
                    // For Hangul the initials compare by char code, which runs in the same order
                    // as CHOSUNG.
                    result = CharUtil.getChosung(l).compareTo(CharUtil.getChosung(r));
                }
                if (result == 0) {
                    // Case is ignored, so "Kim" and "KIM" compare equal, and a sorted set keeps
                    // only one.
                    result = Character.compare(Character.toUpperCase(l), Character.toUpperCase(r));
                }
                if (result != 0) {
                    return result;
                }
            }
            // A prefix sorts first, so "Kim" comes before "Kimmy".
            return Integer.compare(left.length(), right.length());
        }
    };

    private static int getGroup(char c) {
        if (CharUtil.isKorean(c)) {
            return 0;
        } else if (CharUtil.isEnglish(c)) {
            return 1;
        } else if (CharUtil.isNumber(c)) {
            return 2;
        }
        return 3;
    }

    public static Comparator<String> getComparator() {
        return comparator;
    }
}
