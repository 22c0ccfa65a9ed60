/*
 * Keeps app-wide settings (quiet, sound and vibration flags and a version timestamp) in a private
 * preferences file named Habit_App behind one shared instance. newInstance creates the instance
 * once and offers it the file on every call, but the file is kept only while none is held, so
 * after reset newInstance must run again before any getter or setter.
 */
package com.obdelix.habits.managers.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSharedPreferences {

        private static AppSharedPreferences appSharedPreferences;

        private SharedPreferences sharedPreferences;

        private String NEED_QUIET = "need_quiet";
        private String NEED_SOUND = "need_sound";
        private String NEED_VIBRATION = "need_vibration";
        private String VERSION_TIME = "version_time";
        public static AppSharedPreferences newInstance(Context context) {
            if (appSharedPreferences == null) {
                appSharedPreferences = new AppSharedPreferences();
            }
            // Runs on every call; the setter ignores it unless reset has nulled the field.
            appSharedPreferences.setSharedPreferences(context.getSharedPreferences("Habit_App", Context.MODE_PRIVATE));
            return appSharedPreferences;
        }

        public void setSharedPreferences(SharedPreferences sharedPreferences) {
            // Only the first file offered is kept; later ones are dropped until reset clears the
            // field.
            if (null == this.sharedPreferences) {
                this.sharedPreferences = sharedPreferences;
            }
        }
        public void setNeedQuiet(boolean value) {

            sharedPreferences.edit().putBoolean(NEED_QUIET, value).apply();
        }
        public boolean getNeedQuiet() {
            return sharedPreferences.getBoolean(NEED_QUIET, false);
        }
        public void setNeedSound(boolean value) {
            sharedPreferences.edit().putBoolean(NEED_SOUND, value).apply();
        }
        public boolean getNeedSound() {
            return sharedPreferences.getBoolean(NEED_SOUND, false);
        }
        public void setNeedVibration(boolean value) {
            sharedPreferences.edit().putBoolean(NEED_VIBRATION, value).apply();
        }
        public boolean getNeedVibration() {
            // Unlike the other flags, vibration defaults to on when never written.
            return sharedPreferences.getBoolean(NEED_VIBRATION, true);
        }
        public void setVersionTime(Long time) {
            // commit writes synchronously, unlike the apply used by the flag setters.
            sharedPreferences.edit().putLong(VERSION_TIME, time).commit();
        }
        public void reset(){
            // Empties the whole file, then drops it so the next newInstance attaches a fresh one.
            sharedPreferences.edit().clear().commit();
            sharedPreferences = null;

        }
        public Long getVersionTime() {
            // Returns 0 when no time has been stored.
            return sharedPreferences.getLong(VERSION_TIME, 0l);
        }
}
