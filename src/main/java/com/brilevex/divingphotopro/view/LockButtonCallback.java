package com.brilevex.divingphotopro.view;

/**
 * What LockButton reports while its icon is pressed, slid and released.
 */
public interface LockButtonCallback {
    void pressToLock();

    void locked();

    void unlocked();

    void up();
}
