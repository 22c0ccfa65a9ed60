/*
 * Fixed integer ids, zero through five, one for each named bound field.
 */
package com.obdelix.habits;

public class BR {
    public static final int _all = 0;
    public static final int bean = 1;
    public static final int growth = 2;
    public static final int levelName = 3;
    public static final int nextLevel = 4;
    public static final int score = 5;
}
