package com.obdelix.habits.common;

import com.obdelix.habits.utils.DataBindUtils.GrowLevelDataUtils;

/**
 * 养成值等级体系: levels 1 to 7. Level n starts at MIN_SCORES[n-1]; level 7 is the highest.
 */
public class GrowthSystem {

    private static final int[] MIN_SCORES = {0, 50, 150, 300, 500, 800, 1200};

    private static final String[] NAMES = {"Seed", "Sprout", "Seedling", "Sapling", "Blossom", "Fruit", "Great tree"};

    public static GrowthSystem newInstance() {
        return new GrowthSystem();
    }

    /**
     * The level a score lies in; scores below 0 count as level 1.
     */
    public Growth getGrowth(int score) {
        int level = 1;
        while (level < MIN_SCORES.length && score >= MIN_SCORES[level]) {
            level++;
        }
        // max is the score where the next level starts; level 7 keeps its own start
        int max = MIN_SCORES[Math.min(level, MIN_SCORES.length - 1)];
        return new Growth(level, NAMES[level - 1], max);
    }

    /**
     * Points still needed for the next level, 0 at level 7.
     */
    public int getNextLevelscore(int score) {
        Growth growth = getGrowth(score);
        return growth.getLevel() == MIN_SCORES.length ? 0 : growth.getMax() - score;
    }

    /**
     * Name of level 1..7, "" for any other number (the level after 7).
     */
    public String getLevelname(int level) {
        return level >= 1 && level <= NAMES.length ? NAMES[level - 1] : "";
    }

    public int getLevelImageSmall(int level) {
        return GrowLevelDataUtils.levelIcon_s[level - 1];
    }

    public static class Growth {
        private Integer level;
        private String name;
        private int max;

        Growth(Integer level, String name, int max) {
            this.level = level;
            this.name = name;
            this.max = max;
        }

        public Integer getLevel() {
            return level;
        }

        public String getName() {
            return name;
        }

        public int getMax() {
            return max;
        }
    }
}
