/*
 * Keeps a habit's develop entries in step between a remote DevelopService and local storage, and
 * keeps reminder alarms current. Reads go through DevelopsManager and DevelopDefaultManager.
 * Network methods enqueue a Retrofit call, record it in the inherited callMap under the
 * operation's name, and remove that key in every handler. After a successful write, each method
 * updates local rows, computes the next reminder time from the remind time and the habit's period,
 * restarts AlarmService and notifies the callback that getCallback returned. Apart from
 * defaultDevelops, a network method sends nothing when no callback of its type is registered.
 */
package com.obdelix.habits.models;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdelix.habits.R;
import com.obdelix.habits.managers.DevelopDefaultManager;
import com.obdelix.habits.managers.DevelopsManager;
import com.obdelix.habits.managers.HabitManager;
import com.obdelix.habits.models.entry.DevelopDefaultEntry;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.network.DevelopService;
import com.obdelix.habits.network.core.MyCallBack;
import com.obdelix.habits.network.core.RequestHelper;
import com.obdelix.habits.service.AlarmService;
import com.obdelix.habits.utils.DateUtils;
import com.obdelix.habits.utils.StringUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;

public class DevelopsModel extends BaseModel {

    private DevelopService developService;
    /**
     * Context used to build managers, read the failure string resource and start AlarmService; it
     * is held for the whole life of the model.
     */
    private Context ctx;

    public DevelopsModel(Context context) {
        developService = RequestHelper.create(DevelopService.class);
        ctx = context;
    }

    /**
     * Downloads develops for one habit, or for all habits when habitid is null, then replaces the
     * matching local rows with the result.
     */
    public void getDevelops(final String habitid){
        final GetDevelopsCallBack callBack = getCallback(GetDevelopsCallBack.class);
        if (callBack != null) {
            Map<String, Object> dict = new HashMap<>();
            if (habitid != null) {
                dict.put("habitIds", habitid);
            }
            Call<JsonObject> call = developService.getDevelops(dict);
            // The call is kept under "getDevelops" so it can be found while in flight; each of the
            // three handlers below removes that key before doing anything else.
            callMap.put("getDevelops", call);
            call.enqueue(new MyCallBack() {
                @Override
                protected void onSuccess(JsonElement result) {
                    callMap.remove("getDevelops");
                    Gson gson = new Gson();
                    List<DevelopEntry> list = gson.fromJson(result, new TypeToken<List<DevelopEntry>>() {
                    }.getType());
                    HabitManager habitManager = new HabitManager(ctx);
                    DevelopsManager manager = new DevelopsManager(ctx);
                    // A non-empty id clears only that habit's rows; a null or empty id clears
                    // every stored develop before the new list is written.
                    if (StringUtils.getLength(habitid) > 0) {
                        manager.deleteByHabitId(habitid);
                    } else {
                        manager.deleteAll();
                    }
                    for (DevelopEntry develop :
                            list) {
                        // Entries whose habit is not stored locally are skipped here, but they are
                        // still in the list passed to success below.
                        HabitEntry habitEntry = habitManager.queryById(develop.getHabitId());
                        if (habitEntry != null) {
                            // Entries without a remind time are stored with their nextRemindTime
                            // left as parsed from the server.
                            if (StringUtils.getLength(develop.getRemindTime()) > 0) {
                                // period 0 reminds every day, otherwise only on working days
                                Calendar cld = DateUtils.nextAlarmDate(develop.getRemindTime(), habitEntry.getPeriod().equals(0) ? "0,1,2,3,4,5,6" : "0,1,2,3,4");
                                develop.setNextRemindTime(cld.getTimeInMillis());
                            }

                            manager.insert(develop);
                        }
                    }
                    // Started only after all inserts, so the service reads the newly stored
                    // reminder times.
                    ctx.startService(new Intent(ctx, AlarmService.class));
                    callBack.success(list);
                }

                @Override
                protected void onError(int error) {
                    callMap.remove("getDevelops");
                    // An HTTP-level error code is not shown to the user; onFailure below appends
                    // the failure text, giving for example "<network_failure>:timeout".
                    callBack.onFailure(ctx.getString(R.string.network_failure));
                }

                @Override
                protected void onFailure(String error) {
                    callMap.remove("getDevelops");
                    callBack.onFailure(ctx.getString(R.string.network_failure) + ":" + error);
                }
            });
        }
    }

    /**
     * Synchronous local read of all develops stored for the habit, with no network call.
     */
    public List<DevelopEntry> getDevelop(String  habitId) {
        DevelopsManager manager = new DevelopsManager(ctx);
        return  manager.queryByHabitId(habitId);
    }

    public DevelopEntry getDevelopById(String  developId) {
        DevelopsManager manager = new DevelopsManager(ctx);
        return  manager.queryById(developId);
    }


    /**
     * Synchronous local read that delegates to DevelopsManager.queryValid for the habit.
     */
    public List<DevelopEntry> getValidDevelop(String  habitId) {
        DevelopsManager manager = new DevelopsManager(ctx);
        return  manager.queryValid(habitId);
    }

    /**
     * Synchronous local read of the entries that DevelopsManager.queryNext selects.
     */
    public List<DevelopEntry> getNextDevelop() {
        DevelopsManager manager = new DevelopsManager(ctx);
        return  manager.queryNext();
    }

    /**
     * Recomputes nextRemindTime for the entries that queryNext returns and writes them back in one
     * insert call. It makes no network request and does not start AlarmService, so the caller
     * decides when alarms are rescheduled.
     */
    public void initNextDevelop(){
        DevelopsManager manager = new DevelopsManager(ctx);
        HabitManager habitManager = new HabitManager(ctx);
        List<DevelopEntry> list = manager.queryNext();
        if (list != null) {
            for (DevelopEntry develop : list) {
                if (StringUtils.getLength(develop.getRemindTime()) > 0) {
                    HabitEntry habitEntry = habitManager.queryById(develop.getHabitId());
                    Calendar cld = DateUtils.nextAlarmDate(develop.getRemindTime(),habitEntry.getPeriod().equals(0) ? "0,1,2,3,4,5,6":"0,1,2,3,4");
                    develop.setNextRemindTime(cld.getTimeInMillis());
                }
            }
            // An empty result skips the write entirely.
            if (list.size() > 0) {
                manager.insert(list);
            }
        }
    }




    /**
     * Fetches the default develop templates and stores them locally. No callback is used, so
     * errors are dropped after the call is removed from callMap.
     */
    public void defaultDevelops(){
        Call<JsonObject> call = developService.defaultDevelops();
        callMap.put("defaultDevelops", call);
        call.enqueue(new MyCallBack() {
            @Override
            protected void onSuccess(JsonElement result) {
                callMap.remove("defaultDevelops");
                Gson gson = new Gson();
                List<DevelopDefaultEntry> list = gson.fromJson(result, new TypeToken<List<DevelopDefaultEntry>>(){}.getType());
                for (DevelopDefaultEntry v : list) {
                    // Each template gets a fresh id from StringUtils.getUUID before storing,
                    // replacing any uuid parsed from the response.
                    v.setUuId(StringUtils.getUUID());
                }
                DevelopDefaultManager manager = new DevelopDefaultManager(ctx);
                manager.insertAll(list);
            }

            @Override
            protected void onError(int error) {
                callMap.remove("defaultDevelops");
            }

            @Override
            protected void onFailure(String error) {
                callMap.remove("defaultDevelops");
            }
        });

    }


    /**
     * Returns the templates stored by defaultDevelops, read from local storage only.
     */
    public List<DevelopDefaultEntry> getDefaultDevelops() {
        DevelopDefaultManager manager = new DevelopDefaultManager(ctx);
        return manager.queryAll();
    }

    //修改目标

    public interface SetRemindTimeCallBack {
        /**
         * Called after the local insert and the AlarmService start have both run.
         */
        void success();
        void onFailure(String failure);
    }

    /**
     * Sends one develop together with its habit id; only after the server accepts does it compute
     * the next reminder and store the entry.
     */
    public void setRemindTime(String habitId,final DevelopEntry develop){

        final SetRemindTimeCallBack callBack = getCallback(SetRemindTimeCallBack.class);
        if (callBack != null) {
            Map<String, String> dict = new HashMap<>();
            dict.put("habitId", habitId);
            // The entry travels as a JSON string value inside the form map, not as a nested
            // object.
            dict.put("habitDevelop", new Gson().toJson(develop));
            Call<JsonObject> call = developService.setRemindTime(dict);
            callMap.put("setRemindTime", call);
            call.enqueue(new MyCallBack() {
                @Override
                protected void onSuccess(JsonElement result) {
                    callMap.remove("setRemindTime");
                    HabitManager habitManager = new HabitManager(ctx);
                    // The habit is looked up by the entry's own habit id, not by the habitId
                    // argument sent to the server.
                    HabitEntry habitEntry = habitManager.queryById(develop.getHabitId());
                    Calendar cld = DateUtils.nextAlarmDate(develop.getRemindTime(),habitEntry.getPeriod().equals(0) ? "0,1,2,3,4,5,6":"0,1,2,3,4");
                    // The new time is set before the insert so that the stored row carries it.
                    develop.setNextRemindTime(cld.getTimeInMillis());
                    DevelopsManager manager = new DevelopsManager(ctx);
                    manager.insert(develop);
                    // The habit is written back exactly as it was read.
                    habitManager.insert(habitEntry);
                    Intent intent = new Intent(ctx, AlarmService.class);
                    ctx.startService(intent);
                    callBack.success();
                }

                @Override
                protected void onError(int error) {
                    callMap.remove("setRemindTime");
                    callBack.onFailure(ctx.getString(R.string.network_failure));
                }

                @Override
                protected void onFailure(String error) {
                    callMap.remove("setRemindTime");
                    callBack.onFailure(ctx.getString(R.string.network_failure) + ":" + error);
                }
            });
        }
    }

    /*
      修改目标
    */
    public interface SetDevelopsCallBack {
        /**
         * Shared by all three setDevelops overloads.
         */
        void success();
        void onFailure(String failure);
    }
    /**
     * Removes one develop by sending the habit's remaining develops (every stored one except
     * developId) to the server. If that entry is the habit's only one, an empty JSON array is
     * sent.
     */
    public void setDevelops(final String habitId, final String developId){

        final SetDevelopsCallBack callBack = getCallback(SetDevelopsCallBack.class);
        if (callBack != null) {
            Map<String, String> dict = new HashMap<>();
            dict.put("habitId", habitId);
            DevelopsManager manager = new DevelopsManager(ctx);
            List<DevelopEntry> list = manager.queryByHabitIdWithOutId(habitId,developId);
            dict.put("habitDevelops", new Gson().toJson(list));
            Call<JsonObject> call = developService.setDevelops(dict);
            callMap.put("setDevelops", call);
            call.enqueue(new MyCallBack() {
                @Override
                protected void onSuccess(JsonElement result) {
                    callMap.remove("setDevelops");
                    DevelopsManager manager = new DevelopsManager(ctx);
                    // The local row is deleted only after the server has accepted the reduced
                    // list, so a failed request leaves local data unchanged.
                    manager.deleteById(developId);
                    HabitManager habitManager = new HabitManager(ctx);
                    HabitEntry habitEntry = habitManager.queryById(habitId);
                    // Rewrites the habit row unchanged, then restarts AlarmService so alarms for
                    // the removed entry are rebuilt from what is still stored.
                    habitManager.insert(habitEntry);
                    Intent intent = new Intent(ctx, AlarmService.class);
                    ctx.startService(intent);
                    callBack.success();
                }

                @Override
                protected void onError(int error) {
                    callMap.remove("setDevelops");
                    callBack.onFailure(ctx.getString(R.string.network_failure));
                }

                @Override
                protected void onFailure(String error) {
                    callMap.remove("setDevelops");
                    callBack.onFailure(ctx.getString(R.string.network_failure) + ":" + error);
                }
            });
        }
    }


        /*
          修改目标
        */
    public void setDevelops(final String habitId,final String developId,final Integer state){

        // Changes one develop's state by sending the habit's full list with that entry's state
        // replaced. The edit is made to in-memory copies only; nothing local changes unless the
        // request succeeds.
        final SetDevelopsCallBack callBack = getCallback(SetDevelopsCallBack.class);
        if (callBack != null) {
            Map<String, String> dict = new HashMap<>();
            dict.put("habitId", habitId);
            DevelopsManager queryManager = new DevelopsManager(ctx);
            List<DevelopEntry> list = queryManager.queryByHabitId(habitId);
            for (DevelopEntry develop : list) {
                // Matching is by id, so every entry whose id equals developId gets the new state.
                if (develop.getId().equals(developId)) {
                    develop.setState(state);
                }
            }
            dict.put("habitDevelops", new Gson().toJson(list));
            Call<JsonObject> call = developService.setDevelops(dict);
            callMap.put("setDevelops", call);
            call.enqueue(new MyCallBack() {
                @Override
                protected void onSuccess(JsonElement result) {
                    callMap.remove("setDevelops");
                    DevelopsManager manager = new DevelopsManager(ctx);
                    // The entry is reloaded from storage instead of reusing the list above, and
                    // only its state is changed before it is rewritten.
                    DevelopEntry entry = manager.queryById(developId);
                    entry.setState(state);
                    manager.insert(entry);
                    HabitManager habitManager = new HabitManager(ctx);
                    HabitEntry habitEntry = habitManager.queryById(habitId);
                    habitManager.insert(habitEntry);
                    Intent intent = new Intent(ctx, AlarmService.class);
                    ctx.startService(intent);
                    callBack.success();
                }

                @Override
                protected void onError(int error) {
                    callMap.remove("setDevelops");
                    callBack.onFailure(ctx.getString(R.string.network_failure));
                }

                @Override
                protected void onFailure(String error) {
                    callMap.remove("setDevelops");
                    callBack.onFailure(ctx.getString(R.string.network_failure) + ":" + error);
                }
            });
        }
    }

    /**
     * Adds or replaces one develop in the habit's list, sends the whole list, then stores the
     * entry with a fresh reminder time.
     */
    public void setDevelops(final String habitId, final DevelopEntry develop){

        final SetDevelopsCallBack callBack = getCallback(SetDevelopsCallBack.class);
        if (callBack != null) {
            Map<String, String> dict = new HashMap<>();
            dict.put("habitId", habitId);
            DevelopsManager queryManager = new DevelopsManager(ctx);
            List<DevelopEntry> list = queryManager.queryByHabitId(habitId);
            for (DevelopEntry entry : list) {
                if (entry.getId().equals(develop.getId())) {
                    // Swaps elements equal to the stored entry for the given one; the loop stops
                    // at the first id match.
                    Collections.replaceAll(list, entry, develop);
                    break;
                }
            }
            // With no id match, develop is not in the list and is appended. For example, with
            // stored entries id1 and id2, a develop with id2 gives [id1, develop], while one with
            // id3 gives [id1, id2, develop].
            if (list.indexOf(develop) == -1) {
                list.add(develop);
            }

            dict.put("habitDevelops", new Gson().toJson(list));
            Call<JsonObject> call = developService.setDevelops(dict);
            callMap.put("setDevelops", call);
            call.enqueue(new MyCallBack() {
                @Override
                protected void onSuccess(JsonElement result) {
                    callMap.remove("setDevelops");
                    HabitManager habitManager = new HabitManager(ctx);
                    HabitEntry habitEntry = habitManager.queryById(habitId);
                    // The JSON already sent holds whatever nextRemindTime the develop had at send
                    // time, because the value is recomputed only here after success.
                    Calendar cld = DateUtils.nextAlarmDate(develop.getRemindTime(),habitEntry.getPeriod().equals(0) ? "0,1,2,3,4,5,6":"0,1,2,3,4");
                    develop.setNextRemindTime(cld.getTimeInMillis());
                    DevelopsManager manager = new DevelopsManager(ctx);
                    manager.insert(develop);
                    habitManager.insert(habitEntry);
                    Intent intent = new Intent(ctx, AlarmService.class);
                    ctx.startService(intent);
                    callBack.success();
                }

                @Override
                protected void onError(int error) {
                    callMap.remove("setDevelops");
                    callBack.onFailure(ctx.getString(R.string.network_failure));
                }

                @Override
                protected void onFailure(String error) {
                    callMap.remove("setDevelops");
                    callBack.onFailure(ctx.getString(R.string.network_failure) + ":" + error);
                }
            });
        }
    }


    /**
     * success receives every entry parsed from the response, including any that were not stored
     * locally because their habit was missing.
     */
    public interface GetDevelopsCallBack {
        void success(List<DevelopEntry> list);
        void onFailure(String failure);
    }

}
