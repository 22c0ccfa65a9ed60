package com.obdelix.habits.models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdelix.habits.R;
import com.obdelix.habits.managers.sharedpreferences.AppSharedPreferences;
import com.obdelix.habits.models.entry.VersionEntry;
import com.obdelix.habits.network.SystemService;
import com.obdelix.habits.network.core.MyCallBack;
import com.obdelix.habits.network.core.RequestHelper;

import java.util.Calendar;

import retrofit.Call;

/**
 * Checks the app version and tracks when that check last succeeded.
 */
public class SystemModel extends BaseModel {

    private Context mContext;
    private SystemService systemService;

    public SystemModel(Context context) {
        mContext = context;
        systemService =  RequestHelper.create(SystemService.class);
    }


    public void version(){
        final VersionCallBack callBack = getCallback(VersionCallBack.class);
        Call<JsonObject> call = systemService.version();
        callMap.put("version", call);
        call.enqueue(new MyCallBack(){
            @Override
            protected void onSuccess(JsonElement response) {
                callMap.remove("version");
                Gson gson = new Gson();
                VersionEntry versionEntry = gson.fromJson(response, VersionEntry.class);

                AppSharedPreferences appSharedPreferences = AppSharedPreferences.newInstance(mContext);
                // The timestamp is stored only on success. After a failure, verifyVersionTime
                // keeps returning true and the check is retried.
                appSharedPreferences.setVersionTime(System.currentTimeMillis());

                callBack.success(versionEntry);
            }
            @Override
            protected void onError(int errorCode) {
                callMap.remove("version");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }
            @Override
            protected void onFailure(String errorStr) {
                callMap.remove("version");
                callBack.onFailure(mContext.getString(R.string.network_failure)+":"+errorStr);
            }
        });
    }

    /**
     *
     * @return 是否需要获取versionTime为true
     */
    public boolean verifyVersionTime(){
        // True means a version check is due. A stored time of 0 means no check has ever succeeded.
        boolean isVersionTime = true;

        AppSharedPreferences appSharedPreferences = AppSharedPreferences.newInstance(mContext);
        long versionTime = appSharedPreferences.getVersionTime();

        if(versionTime!=0) {
            Calendar nowCalendar = Calendar.getInstance();

            Calendar versionCalendar = Calendar.getInstance();
            versionCalendar.setTimeInMillis(versionTime);

            // The check is skipped only when the stored time falls on today or a later day of the
            // same calendar year. For example, stored day 40 and now day 40 skips; now day 41
            // checks. Stored Dec 31 and now Jan 1 checks, because the years differ.
            if (versionCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
                    && versionCalendar.get(Calendar.DAY_OF_YEAR) >= nowCalendar.get(Calendar.DAY_OF_YEAR)) {
                isVersionTime = false;
            }
        }

        return isVersionTime;
    }

    public interface VersionCallBack {
        void success(VersionEntry versionEntry);
        void onFailure(String msg);
    }


}
