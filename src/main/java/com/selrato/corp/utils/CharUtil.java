package com.selrato.corp.utils;

public class CharUtil {

    /**
     * Turns every backslash-u escape (four hex digits) into its character; other text is kept as it is.
     */
    public static String decodeUnicode(String text) {
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // An escape needs six characters, e.g. backslash-u0041 gives A. A shorter tail or a
            // non-hex digit is copied as it is.
            if (c == '\\' && i + 5 < text.length() && text.charAt(i + 1) == 'u'
                    && text.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
                // A surrogate pair comes as two escapes, and appending both halves rebuilds it.
                out.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }
}
