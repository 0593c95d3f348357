// Stand-in for the shaded KarmaAPI library: colour codes and text helpers.
package ml.karmaconfigs.supplies.shaded.karmapi.common.utils;

import java.util.concurrent.ThreadLocalRandom;

public final class StringUtils {

    private static final String CODES = "0123456789abcdefklmnorABCDEFKLMNOR";

    private StringUtils() {
    }

    /** '&' codes to '§' codes, one char for one char, so the length stays. */
    public static String toColor(final String text) {
        if (text == null) return null;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == '&' && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = '\u00a7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    /** Removes '&' and '§' colour codes. */
    public static String stripColor(final String text) {
        if (text == null) return null;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c == '&' || c == '\u00a7') && i + 1 < text.length() && CODES.indexOf(text.charAt(i + 1)) >= 0) {
                i++;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** A random '&x' colour code. */
    public static String randomColor() {
        return "&" + "0123456789abcdef".charAt(ThreadLocalRandom.current().nextInt(16));
    }

    /** Replaces each {n} with the n-th argument. */
    public static String formatString(final String text, final Object... args) {
        String out = text;
        for (int i = 0; i < args.length; i++) {
            out = out.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return out;
    }

    /** Replaces the last occurrence of a literal text. */
    public static String replaceLast(final String text, final String target, final String replacement) {
        int at = text.lastIndexOf(target);
        if (at < 0) return text;
        return text.substring(0, at) + replacement + text.substring(at + target.length());
    }
}
