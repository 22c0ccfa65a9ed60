/*
 * Keeps the user's profile record in the local database, and the token, user id, image sign,
 * telephone and password in UserSharedPreferences. Profile methods open the shared database
 * through initializeDB, which fetches the user DAO, make one DAO call and close it. The preference
 * methods never touch the database and build a new UserSharedPreferences from the stored context
 * on each call. reset clears the user table and then resets the preferences.
 */
package com.obdelix.habits.managers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obdelix.habits.dao.UserEntryDao;
import com.obdelix.habits.managers.sharedpreferences.UserSharedPreferences;
import com.obdelix.habits.models.entry.UserEntry;

/**
 * manage user database and SharePreference
 */
public class UserManager extends BaseManager {
    /**
     * Only non-null between initializeDB and closeDb.
     */
    private UserEntryDao userEntryDao;

    public UserManager(Context context) {
        super(context);
    }

    /**
     * get user bean
     */
    public UserEntry queryUser(@NonNull String userId) {
        initializeDB();
        // Returns null when no user row has this id.
        UserEntry entry = userEntryDao.load(userId);
        closeDb();
        return entry;
    }

    /**
     * update user bean
     */
    public void updateUser(UserEntry entry) {
        initializeDB();
        // insertOrReplace also creates the row when none exists yet for this key.
        userEntryDao.insertOrReplace(entry);
        closeDb();
    }

    /**
     * delete user bean
     */
    public void deleteUser(@NonNull String userId) {
        initializeDB();
        userEntryDao.deleteByKey(userId);
        closeDb();
    }

    /**
     * update token
     */
    public void updateToken(String token) {
        // A new preferences wrapper is built per call; the manager caches none.
        UserSharedPreferences sharedPreferences = UserSharedPreferences.newInstance(mContext);
        sharedPreferences.setHabitToken(token);
    }

    /**
     * get token
     */
    public String getToken() {
        UserSharedPreferences sharedPreferences = UserSharedPreferences.newInstance(mContext);
        return sharedPreferences.getHabitToken();
    }

    public void updateUserId(String userId) {
        UserSharedPreferences sharedPreferences = UserSharedPreferences.newInstance(mContext);
        sharedPreferences.setUserId(userId);
    }

    /**
     * Reads the id kept in preferences, which is stored apart from the user table.
     */
    public String getUserId() {
        UserSharedPreferences sharedPreferences = UserSharedPreferences.newInstance(mContext);
        return sharedPreferences.getUserId();
    }

    /**
     * get images sign
     */
    public String getImagesSign() {
        UserSharedPreferences sharedPreferences = UserSharedPreferences.newInstance(mContext);
        return sharedPreferences.getImagesSign();
    }

    /**
     * update images sign
     */
    public void updateImagesSign(String signStr) {
        UserSharedPreferences sharedPreferences = UserSharedPreferences.newInstance(mContext);
        sharedPreferences.setImagesSign(signStr);
    }

    /**
     * get user's phoneNumber
     */
    public String getTelephone() {
        UserSharedPreferences sharedPreferences = UserSharedPreferences.newInstance(mContext);
        return sharedPreferences.getTelephone();
    }

    /**
     * update user's phoneNumber
     */
    public void updateTelephone(String telephone) {
        UserSharedPreferences sharedPreferences = UserSharedPreferences.newInstance(mContext);
        sharedPreferences.setTelephone(telephone);
    }


    /**
     * get user password
     */
    public String getPassword() {
        UserSharedPreferences sharedPreferences = UserSharedPreferences.newInstance(mContext);
        return sharedPreferences.getPassword();
    }

    public void updatePassword(String password) {
        UserSharedPreferences sharedPreferences = UserSharedPreferences.newInstance(mContext);
        sharedPreferences.setPassword(password);
    }

    @Override
    public void initializeDB() {
        super.initializeDB();
        userEntryDao = mDaoSession.getUserEntryDao();
    }

    @Override
    public void closeDb() {
        userEntryDao = null;
        super.closeDb();
    }

    /**
     * reset all data
     */
    public void reset() {
        initializeDB();
        // The user rows are deleted and the database closed before the preference values are
        // reset.
        userEntryDao.deleteAll();
        closeDb();

        UserSharedPreferences sharedPreferences = UserSharedPreferences.newInstance(mContext);
        sharedPreferences.reset();
    }
}
