package util;

/**
 * Character helpers for the member list headers.
 */
public class CharUtil {
    private static final char HANGUL_BEGIN = 0xAC00;
    private static final char HANGUL_END = 0xD7A3;
    private static final char JAMO_BEGIN = 0x3131;
    /**
     * Covers the compatibility consonants ㄱ to ㅎ only; bare vowels fall outside and get "#".
     */
    private static final char JAMO_END = 0x314E;

    /**
     * The 19 initial consonants in the order Unicode composes the Hangul syllables.
     */
    private static final char[] CHOSUNG = {
            'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ',
            'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'
    };

    public static boolean isKorean(char c) {
        return (c >= HANGUL_BEGIN && c <= HANGUL_END) || (c >= JAMO_BEGIN && c <= JAMO_END);
    }

    public static boolean isEnglish(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    public static boolean isNumber(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * Header text for a name starting with c: the initial consonant of a Hangul syllable (a bare
     * consonant stays as it is), the upper-case letter for English, the digit itself for a number
     * and "#" for anything else. Never null.
     */
    public static String getChosung(char c) {
        if (c >= HANGUL_BEGIN && c <= HANGUL_END) {
            // Each initial leads 21 vowels × 28 finals = 588 syllables. Example: '나' is 0xB098,
            // 0xB098 - 0xAC00 = 1176, and 1176 / 588 = 2, so ㄴ.
            return String.valueOf(CHOSUNG[(c - HANGUL_BEGIN) / (21 * 28)]);
        }
        if (isKorean(c) || isNumber(c)) {
            return String.valueOf(c);
        }
        if (isEnglish(c)) {
            return String.valueOf(Character.toUpperCase(c));
        }
        return "#";
    }
}
