/*
 * Syncs habit reminders between the server and a local alarm store. Each remote call records its
 * pending request in callMap under a tag so destroy or cancelCall can stop it, and on completion
 * removes the tag and reports to a callback looked up by interface type, which the caller
 * registers with putCallback beforehand. Edits, deletions and new lists all use the alarmsEdit
 * request, which takes a habit's alarm list as JSON plus their times comma-joined; the local store
 * is written only after the server accepts. Next ring times come from DateUtils.nextAlarmDate
 * using each alarm's time and day list.
 */
package com.obdelix.habits.models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdelix.habits.R;
import com.obdelix.habits.managers.AlarmManager;
import com.obdelix.habits.managers.HabitManager;
import com.obdelix.habits.models.entry.AlarmArrayEntry;
import com.obdelix.habits.models.entry.AlarmEntry;
import com.obdelix.habits.network.AlarmService;
import com.obdelix.habits.network.core.MyCallBack;
import com.obdelix.habits.network.core.RequestHelper;
import com.obdelix.habits.utils.DateUtils;
import com.obdelix.habits.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;

@Deprecated
public class AlarmModel extends BaseModel{


        private Context mContext;
        private AlarmService alarmService = RequestHelper.create(AlarmService.class);

        public AlarmModel(Context context) {
            this.mContext = context;
        }

        /**
         * Downloads alarms, for one habit when habitId has text or for all habits otherwise, and
         * merges them into the local store.
         */
        public void getAlarms(final String habitId) {

            final GetAlarmsCallBack callBack = getCallback(GetAlarmsCallBack.class);

            Map map = new HashMap<String, String>();
            // An empty habitId sends no filter yet is not null, so the full download below is
            // merged without first wiping the store.
            if (StringUtils.getLength(habitId) > 0)
                map.put("habitId", habitId);


            Call<JsonObject> call = alarmService.getAlarms(map);
            // The tag lets destroy or cancelCall cancel the download while it is pending; each
            // callback removes it once the call finishes.
            callMap.put("getAlarms", call);
            call.enqueue(new MyCallBack() {
                @Override
                protected void onSuccess(JsonElement response) {
                    callMap.remove("getAlarms");

                    Gson gson = new Gson();
                    List<AlarmArrayEntry> list = gson.fromJson(
                            response, new TypeToken<List<AlarmArrayEntry>>() {
                            }.getType());

                    AlarmManager alarmManager = new AlarmManager(mContext);
                    HabitManager habitManager = new HabitManager(mContext);
                    // Only a null habitId clears every stored alarm first, making a full download
                    // replace the local set.
                    if (habitId == null) alarmManager.deleteAll();

                    if (list != null){
                        for (AlarmArrayEntry arrayEntry : list) {
                            // Alarms for habits missing from the local habit store are skipped.
                            if (habitManager.queryById(arrayEntry.getId()) != null){
                            if (arrayEntry.getAlarms() != null){
                               List<AlarmEntry> alarmEntries =  arrayEntry.getAlarms();
                                for (AlarmEntry entry : alarmEntries) {
                                    // Alarms lacking either a time or a day list cannot be
                                    // scheduled, so they are saved closed (isOpen 0) with no next
                                    // time computed.
                                    if (StringUtils.getLength(entry.getRemindTime()) > 0 && StringUtils.getLength(entry.getRemindDay()) > 0){
                                        Calendar nextRemind = DateUtils.nextAlarmDate(entry.getRemindTime(), entry.getRemindDay());
                                        entry.setNextRemindTime(nextRemind.getTimeInMillis());
                                    }else {
                                        entry.setIsOpen(0);
                                    }
                                }
                                // Writes the entries with the next times and closed flags set
                                // above.
                                alarmManager.insert(arrayEntry.getAlarms());
                            }
                            }
                        }
                    }
                    // Reported even when the response held no list.
                    callBack.success();
                }

                @Override
                protected void onError(int errorCode) {
                    callMap.remove("getAlarms");
                    // HTTP-level errors give the generic network message; transport failures below
                    // append the failure text.
                    callBack.onFailure(mContext.getString(R.string.network_failure));
                }

                @Override
                protected void onFailure(String message) {
                    callMap.remove("getAlarms");
                    callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + message);
                }
            });

        }

        public List<AlarmEntry> getAlarm(final String habitId){
            AlarmManager alarmManager = new AlarmManager(mContext);
            return alarmManager.queryByHabitId(habitId);
        }
        public List<AlarmEntry> getNextAlarm(){
            AlarmManager alarmManager = new AlarmManager(mContext);
            return alarmManager.queryNext();
        }
        /**
         * Recomputes the next ring time of every alarm queryNext returns and writes them back,
         * skipping the write when none are found.
         */
        public void initNextAlarm(){
            AlarmManager alarmManager = new AlarmManager(mContext);
           List<AlarmEntry> list = alarmManager.queryNext();
            if (list != null){
                for (AlarmEntry entry : list) {
                    Calendar nextRemind = DateUtils.nextAlarmDate(entry.getRemindTime(), entry.getRemindDay());
                    entry.setNextRemindTime(nextRemind.getTimeInMillis());
                }
                if (list.size() > 0){
                    alarmManager.insert(list);
                }
            }
        }
        /**
         * Recomputes and saves one alarm's next ring time without contacting the server.
         */
        public void initNextAlarmTime(AlarmEntry entry){

            Calendar nextRemind = DateUtils.nextAlarmDate(entry.getRemindTime(), entry.getRemindDay());
            entry.setNextRemindTime(nextRemind.getTimeInMillis());
            AlarmManager alarmManager = new AlarmManager(mContext);
            alarmManager.insert(entry);
        }
        public void alarmsEdit(final AlarmEntry entry){
            final AlarmsEditCallBack callBack = getCallback(AlarmsEditCallBack.class);

            // Rejected locally, before any request, when another open alarm is too close; see
            // validation.
            if (!validation(entry)) {
                callBack.onFailure( mContext.getString(R.string.alarm_time_overlap));
                return;
            }

            // The habit's other alarms, excluding this one by remindId, plus the edited entry form
            // the set sent to the server, so an edit replaces the old copy instead of adding a
            // second.
            List<AlarmEntry> list = new AlarmManager(mContext).queryByHabitIdWithOut(entry.getHabitId(), entry.getRemindId());
            Calendar nextRemind = DateUtils.nextAlarmDate(entry.getRemindTime(), entry.getRemindDay());
            entry.setNextRemindTime(nextRemind.getTimeInMillis());
            if (null == list) list = new ArrayList<>();
            list.add(entry);
            // Joins the times with commas, e.g. alarms with times A and B give A,B; the trailing
            // comma is removed, and an empty list yields an empty string.
            final StringBuilder remindTime = new StringBuilder();
            for (AlarmEntry e : list) {
                remindTime.append(e.getRemindTime());
                remindTime.append(",");
            }
            if (remindTime.length() != 0) {
                remindTime.deleteCharAt(remindTime.length() - 1);
            }

            Gson gson = new Gson();
            String alarms = gson.toJson(list);
            Call<JsonObject> call = alarmService.alarmsEdit(entry.getHabitId(),alarms,remindTime.toString());
            callMap.put("alarmsEdit", call);
            call.enqueue(new MyCallBack() {
                @Override
                protected void onSuccess(JsonElement response) {
                    callMap.remove("alarmsEdit");
                    AlarmManager alarmManager = new AlarmManager(mContext);
                    // Only the edited entry is stored locally; its siblings are left as they were.
                    alarmManager.insert(entry);
                    callBack.success();
                }

                @Override
                protected void onError(int errorCode) {
                    callMap.remove("alarmsEdit");
                    callBack.onFailure(mContext.getString(R.string.network_failure));
                }

                @Override
                protected void onFailure(String message) {
                    callMap.remove("alarmsEdit");
                    callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + message);
                }
            });
        }
        /**
         * Deletes by sending the habit's alarm set without this entry through the same edit
         * request, reporting to the edit callback type, and removes it locally only once the
         * server accepts.
         */
        public void deleteAlarm(final AlarmEntry entry) {
            final AlarmsEditCallBack callBack = getCallback(AlarmsEditCallBack.class);

            AlarmManager alarmManager = new AlarmManager(mContext);
           List<AlarmEntry> list = alarmManager.queryByHabitIdWithOut(entry.getHabitId(),entry.getRemindId());
            if (null == list) list = new ArrayList<>();
            StringBuilder remindTime = new StringBuilder();
            for (AlarmEntry e : list) {
                remindTime.append(e.getRemindTime());
                remindTime.append(",");
            }
            if (remindTime.length() != 0) {
                remindTime.deleteCharAt(remindTime.length() - 1);
            }

            Gson gson = new Gson();
            String alarms = gson.toJson(list);
            // Same request as alarmsEdit but under its own deleteAlarm tag, so each can be
            // cancelled separately.
            Call<JsonObject> call = alarmService.alarmsEdit(entry.getHabitId(),alarms,remindTime.toString());
            callMap.put("deleteAlarm", call);
            call.enqueue(new MyCallBack() {
                @Override
                protected void onSuccess(JsonElement response) {
                    callMap.remove("deleteAlarm");
                    AlarmManager alarmManager = new AlarmManager(mContext);
                    // Local removal is by remindId, after the server has accepted the shortened
                    // set.
                    alarmManager.deleteById(entry.getRemindId());
                    callBack.success();
                }

                @Override
                protected void onError(int errorCode) {
                    callMap.remove("deleteAlarm");
                    callBack.onFailure(mContext.getString(R.string.network_failure));
                }

                @Override
                protected void onFailure(String message) {
                    callMap.remove("deleteAlarm");
                    callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + message);
                }
            });
        }

        // An alarm overlaps when another open alarm shares a day and lies less than 5 time units apart
        private boolean validation(AlarmEntry entry){
            // Example: an alarm on days 1,3 and one on days 3,5 share day 3, so remind time
            // numbers 100 and 103 (difference 3) clash, while 100 and 105 do not. Closed alarms
            // are not queried, and the entry's own remindId is skipped so re-saving it does not
            // clash with its stored copy.
            AlarmManager alarmManager = new AlarmManager(mContext);
            List<AlarmEntry> list = alarmManager.queryOpen();
            String[] remindDays = entry.getRemindDay().split(",");
            for (AlarmEntry alarmEntry : list) {
                if (alarmEntry.getRemindId().equals(entry.getRemindId())) continue;
                List<String> locdays = Arrays.asList(alarmEntry.getRemindDay().split(","));
                for (String day : remindDays) {
                    if (locdays.contains(day)){
                        if (Math.abs(entry.getRemindTimeNumber() - alarmEntry.getRemindTimeNumber()) < 5) return false;
                    }
                }
            }
            return true;
        }

        /**
         * Assigns habitId to every alarm, computes each next ring time and sends the whole list;
         * the same list objects are stored locally on success.
         */
        public void createAlarmsList(List<AlarmEntry> list,String habitId){
            final CreateAlarmsListCallBack callBack = getCallback(CreateAlarmsListCallBack.class);
            final StringBuilder remindTime = new StringBuilder();
            for (AlarmEntry e : list) {
                Calendar nextRemind = DateUtils.nextAlarmDate(e.getRemindTime(), e.getRemindDay());
                e.setNextRemindTime(nextRemind.getTimeInMillis());
                e.setHabitId(habitId);
                remindTime.append(e.getRemindTime());
                remindTime.append(",");
            }
            if (remindTime.length() != 0) {
                remindTime.deleteCharAt(remindTime.length() - 1);
            }
            Gson gson = new Gson();
            String alarms = gson.toJson(list);
            Call<JsonObject> call = alarmService.alarmsEdit(habitId,alarms,remindTime.toString());
            callMap.put("CreateAlarmsList", call);
            call.enqueue(new MyCallBack() {
                @Override
                protected void onSuccess(JsonElement response) {
                    callMap.remove("CreateAlarmsList");
                    AlarmManager alarmManager = new AlarmManager(mContext);
                    alarmManager.insert(list);
                    callBack.success();
                }

                @Override
                protected void onError(int errorCode) {
                    callMap.remove("CreateAlarmsList");
                    callBack.onFailure(mContext.getString(R.string.network_failure));
                }

                @Override
                protected void onFailure(String message) {
                    callMap.remove("CreateAlarmsList");
                    callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + message);
                }
            });
        }

        /**
         * Callbacks are looked up by interface class, so each kind of request can report to a
         * different listener.
         */
        public interface GetAlarmsCallBack {
            void success();
            void onFailure(String message);
        }

        public interface AlarmsEditCallBack {
            void success();
            void onFailure(String message);
        }

        public interface CreateAlarmsListCallBack{
            void success();
            void onFailure(String message);
        }
}
