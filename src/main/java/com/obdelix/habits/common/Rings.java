package com.obdelix.habits.common;

/**
 * 闹钟铃声: ring i plays the asset "i.mp3".
 */
public class Rings {

    private static final String[] NAMES = {"Chime", "Bell", "Drum"};

    public static Rings newInstance() {
        return new Rings();
    }

    public String get(int index) {
        return NAMES[index];
    }

    /**
     * Index of the ring with this name, -1 if there is none.
     */
    public int get(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public int size() {
        return NAMES.length;
    }
}
