/*
 * String helpers: a digits-only test, and a filter that drops query, JSON and markup delimiters
 * plus several symbol ranges.
 */
package com.telsano.naerguang.tools;

public class StringTools {
    /**
     * 是否全为数字
     */
    public static boolean isNumeric(String str) {
        // Both null and "" give false, since + needs at least one digit; only ASCII 0-9 match.
        return str != null && str.matches("[0-9]+");
    }

    /**
     * 去掉会破坏拼接的查询串和 JSON 的字符，以及表情符号
     */
    public static String replaceSpecialCharacter(String str) {
        StringBuilder sb = new StringBuilder();
        // Steps by code point rather than by char, so a surrogate pair is tested and dropped as
        // one unit.
        for (int i = 0; i < str.length(); ) {
            int c = str.codePointAt(i);
            i += Character.charCount(c);
            // Drops every code point above U+FFFF, the range 0x2600 to 0x27BF, and the single
            // values 0xFE0F and 0x200D. For example, "a&b" becomes "ab".
            if ("&=?#%+\\\"'<>".indexOf(c) >= 0 || Character.isSupplementaryCodePoint(c)
                    || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F || c == 0x200D) {
                continue;
            }
            sb.appendCodePoint(c);
        }
        return sb.toString();
    }
}
