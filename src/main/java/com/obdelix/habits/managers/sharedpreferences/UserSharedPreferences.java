/*
 * Stores the signed-in user's token, id, image signature, phone and password, plus unread counters
 * for likes, comments and supervision, in a private preferences file named Habit_User behind one
 * shared instance. Each counter keeps two numbers: a baseline, set on the first update or on
 * clear, and the latest total from updates; the unread count is their difference. As with the app
 * settings, newInstance must run again after reset before other calls, because reset drops the
 * file.
 */
package com.obdelix.habits.managers.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSharedPreferences {

        private static UserSharedPreferences userSharedPreferences;

        private SharedPreferences sharedPreferences;

        /**
         * Key names inside the Habit_User file; changing one orphans values already stored under
         * the old name.
         */
        private String KEY_TOKEN = "habit_token";
        private String IMAGES_SIGN = "images_sign";
        private String USER_ID = "user_id";

        private String TELEPHONE = "telephone";
        private String PASSWORD = "password";

        private String LIKE_UNREAD = "likeUnRead";
        private String LAST_LIKE_UNREAD = "lastLikeUnRead";
        private String COMMENT_UNREAD = "commentUnRead";
        private String LAST_COMMENT_UNREAD = "lastCommentUnRead";
        private String SUPERVISE_UNREAD = "superviseUnRead";
        private String LAST_SUPERVISE_UNREAD = "lastSuperviseUnRead";
        private String MESSAGE_CENTER = "messageCenter";
        private String MESSAGE_CENTER_UNREAD = "messageCenterUnread";
        public static UserSharedPreferences newInstance(Context context) {
            if (userSharedPreferences == null) {
                userSharedPreferences = new UserSharedPreferences();
            }
            userSharedPreferences.setSharedPreferences(context.getSharedPreferences("Habit_User", Context.MODE_PRIVATE));
            return userSharedPreferences;
        }

        public void setSharedPreferences(SharedPreferences sharedPreferences) {
            if (null == this.sharedPreferences) {
                this.sharedPreferences = sharedPreferences;
            }
        }
        public String getHabitToken() {
            // Strings read back as the empty string when never stored; the setters use commit, so
            // the value is on disk when they return.
            return sharedPreferences.getString(KEY_TOKEN, "");
        }
        public void setHabitToken(String token) {
            sharedPreferences.edit().putString(KEY_TOKEN, token).commit();
        }
        public String getUserId() {
            return sharedPreferences.getString(USER_ID, "");
        }
        public void setUserId(String userid) {
            sharedPreferences.edit().putString(USER_ID, userid).commit();
        }

        public String getImagesSign() {
            return sharedPreferences.getString(IMAGES_SIGN, "");
        }
        public void setImagesSign(String sign) {
            sharedPreferences.edit().putString(IMAGES_SIGN, sign).commit();
        }

        public String getTelephone() {
            return sharedPreferences.getString(TELEPHONE, "");
        }
        public void setTelephone(String telephone) {
            sharedPreferences.edit().putString(TELEPHONE, telephone).commit();
        }

        public String getPassword() {
            return sharedPreferences.getString(PASSWORD, "");
        }
        public void setPassword(String password) {
            sharedPreferences.edit().putString(PASSWORD, password).commit();
        }


        /**
         * Returns latest minus baseline, or 0 when either is unset (-1) or the latest is not
         * larger. Example: update(3) sets both to 3, giving 0; update(7) moves the latest to 7,
         * giving 4; clear copies 7 into the baseline, giving 0 again.
         */
        public int getLikeUnRead() {
            int unRead = sharedPreferences.getInt(LIKE_UNREAD, -1);
            int lastUnRead = sharedPreferences.getInt(LAST_LIKE_UNREAD, -1);
            return unRead != -1 && lastUnRead != -1 && lastUnRead > unRead ? lastUnRead - unRead : 0;
        }
        public void updateLikeUnRead(int unread) {
            // The baseline is written only while unset, so the first total seen becomes the
            // starting point and later updates leave it alone.
            if (-1 == sharedPreferences.getInt(LIKE_UNREAD, -1))
                sharedPreferences.edit().putInt(LIKE_UNREAD, unread).apply();
            sharedPreferences.edit().putInt(LAST_LIKE_UNREAD, unread).apply();
        }
        public void clearLikeUnRead() {
            // Moves the baseline up to the latest total. Before any update this writes -1, which
            // leaves the counter unset so the next update still seeds the baseline.
            sharedPreferences.edit().putInt(LIKE_UNREAD, sharedPreferences.getInt(LAST_LIKE_UNREAD, -1)).apply();
        }
        /**
         * Same baseline-and-latest scheme as likes, on the comment keys.
         */
        public int getCommentUnRead() {
            int unRead = sharedPreferences.getInt(COMMENT_UNREAD, -1);
            int lastUnRead = sharedPreferences.getInt(LAST_COMMENT_UNREAD, -1);
            return unRead != -1 && lastUnRead != -1 && lastUnRead > unRead ? lastUnRead - unRead : 0;
        }
        public void updateCommentUnRead(int unread) {
            if (-1 == sharedPreferences.getInt(COMMENT_UNREAD, -1))
                sharedPreferences.edit().putInt(COMMENT_UNREAD, unread).apply();
            sharedPreferences.edit().putInt(LAST_COMMENT_UNREAD, unread).apply();
        }
        public void clearCommentUnRead() {
            sharedPreferences.edit().putInt(COMMENT_UNREAD, sharedPreferences.getInt(LAST_COMMENT_UNREAD, -1)).apply();
        }
        /**
         * Same scheme again, on the supervision keys.
         */
        public int getSuperviseUnRead() {
            int unRead = sharedPreferences.getInt(SUPERVISE_UNREAD, -1);
            int lastUnRead = sharedPreferences.getInt(LAST_SUPERVISE_UNREAD, -1);
            return unRead != -1 && lastUnRead != -1 && lastUnRead > unRead ? lastUnRead - unRead : 0;
        }
        public void updateSuperviseUnRead(int unread) {
            if (-1 == sharedPreferences.getInt(SUPERVISE_UNREAD, -1))
                sharedPreferences.edit().putInt(SUPERVISE_UNREAD, unread).apply();
            sharedPreferences.edit().putInt(LAST_SUPERVISE_UNREAD, unread).apply();
        }
        public void clearSuperviseUnRead() {
            sharedPreferences.edit().putInt(SUPERVISE_UNREAD, sharedPreferences.getInt(LAST_SUPERVISE_UNREAD, -1)).apply();
        }
        public int getMessageCenterCount() {
            // -1 means no count is stored; no method of this class writes this key.
            return sharedPreferences.getInt(MESSAGE_CENTER, -1);
        }
        public void reset() {
            // Clears all user data at once, counters included, then drops the file like the app
            // settings reset.
            sharedPreferences.edit().clear().commit();
            sharedPreferences = null;
        }

}
