package com.brilevex.divingphotopro;

public class Filter {

    /**
     * Returns the characters of text that allowed holds, in their order.
     */
    public static String doFilter(String text, String allowed) {
        StringBuilder kept = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (allowed.indexOf(c) >= 0) {
                kept.append(c);
            }
        }
        return kept.toString();
    }
}
