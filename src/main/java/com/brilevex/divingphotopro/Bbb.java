/*
 * Calls Filter.doFilter with two fixed string arguments.
 */
package com.brilevex.divingphotopro;

public class Bbb {

    public void b() {
        Filter.doFilter("33","fff");
    }
}
