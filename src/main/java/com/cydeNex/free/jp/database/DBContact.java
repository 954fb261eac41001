package com.cydeNex.free.jp.database;

/**
 * One baseline for the time-remaining estimate: the time in milliseconds, as text, and the battery
 * level at that time.
 */
public class DBContact {

    /**
     * Readers split getRecord's "time--level" on "--", so this text must not contain it.
     */
    String time;
    int level;

    public DBContact(String time, int level) {
        this.time = time;
        this.level = level;
    }
}
