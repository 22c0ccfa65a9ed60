/*
 * Screen for creating or editing one alarm (AlarmEntry): hour and minute pickers, weekday
 * checkboxes, a ringtone radio group that plays a preview, a vibration checkbox and a memo.
 * onActivityCreated builds the views, the player and the ring descriptors before initVal, because
 * initVal selects pickers and radio buttons that must already exist. The ring index chosen is
 * shared by the radio tags, the Rings list and ringList. Saving validates the choices, writes them
 * into the passed entry, then either edits the host CreateHabitActivity's alarmList (from
 * HABIT_CREATE) or sends the entry through AlarmModel. On success, AlarmModel's callback starts
 * AlarmService and leaves the page.
 */
package com.obdelix.habits.fragments.habit;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.CreateHabitActivity;
import com.obdelix.habits.common.Rings;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.AlarmModel;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.AlarmEntry;
import com.obdelix.habits.service.AlarmService;
import com.obdelix.habits.utils.StringUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.widgets.PickerView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 创建或编辑闹铃
 * 当from为HABIT_CREATE时，提交只修改习惯页面的alarmList，并返回上一个页面
 */
public class SetAlarmFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    public static final String TAG = SetAlarmFragment.class.getName();

    private PickerView pv_hour;
    private PickerView pv_minute;
    private LinearLayout ll_weeks;
    private CheckBox cb_sunday, cb_monday, cb_tuesday, cb_wednesday, cb_thursday, cb_friday, cb_saturday; // 星期选择器
    private RadioGroup rg_ringtone;
    private Button btn_remove;
    private CheckBox cb_vibration;
    private EditText et_memo;
    /**
     * Compared only with HABIT_CREATE and HABIT_UPDATE; any other value takes the AlarmModel path
     * on save and the in-memory list path on remove.
     */
    private Type from; // 是从习惯创建、编辑页面进入的，还是从alarms_fragment页面进入的
    /**
     * Compared only with CREATE and UPDATE; chooses whether initVal assigns a new id or loads the
     * entry's saved values.
     */
    private Type type;
    private AlarmEntry entry;
    private MediaPlayer mediaPlayer;
    /**
     * Index into Rings, ringList and the radio tags; -1 means no ring chosen yet, which blocks
     * saving.
     */
    private int checkedRing;
    /**
     * Picker selections kept as text, such as "07" and "45"; saveAlarm parses them as numbers.
     */
    private String hour;
    private String minute;
    private AlarmModel alarmModel;
    private List<AssetFileDescriptor> ringList;

    /**
     * The serializable must be an AlarmEntry, because initVal casts it and in CREATE mode sets a
     * new remind id on it.
     */
    public static SetAlarmFragment newInstance(Type type, Type from, Serializable serializable) {
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        args.putSerializable("from", from);
        args.putSerializable("entry", serializable);
        SetAlarmFragment fragment = new SetAlarmFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_alarm, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        type = (Type) getArguments().getSerializable("type");
        from = (Type) getArguments().getSerializable("from");        //从哪一页面进入
        initActionBar(getView());
        initView(getView());
        initMediaPlayer();
        try {
            initRing();
        } catch (IOException e) {
            e.printStackTrace();
        }
        initVal();
    }

    private void initActionBar(View view) {

        view.findViewById(R.id.ll_left).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.set_habit_alarm);
        ((ImageView) view.findViewById(R.id.iv_right)).setImageResource(R.drawable.ic_ok);
        LinearLayout ll_right = (LinearLayout) view.findViewById(R.id.ll_right);
        ll_right.setVisibility(View.VISIBLE);
        ll_right.setOnClickListener(this);

    }

    private void initView(View view) {

        pv_hour = (PickerView) view.findViewById(R.id.pv_hour);
        pv_minute = (PickerView) view.findViewById(R.id.pv_minute);
        ll_weeks = (LinearLayout) view.findViewById(R.id.ll_weeks);
        cb_sunday = (CheckBox) view.findViewById(R.id.cb_sunday);
        cb_monday = (CheckBox) view.findViewById(R.id.cb_monday);
        cb_tuesday = (CheckBox) view.findViewById(R.id.cb_tuesday);
        cb_wednesday = (CheckBox) view.findViewById(R.id.cb_wednesday);
        cb_thursday = (CheckBox) view.findViewById(R.id.cb_thursday);
        cb_friday = (CheckBox) view.findViewById(R.id.cb_friday);
        cb_saturday = (CheckBox) view.findViewById(R.id.cb_saturday);
        rg_ringtone = (RadioGroup) view.findViewById(R.id.rg_ringtone);
        btn_remove = (Button) view.findViewById(R.id.btn_remove);
        cb_vibration = (CheckBox) view.findViewById(R.id.cb_vibration);
        et_memo = (EditText) view.findViewById(R.id.et_memo);

        // 初始化时间
        Calendar calendar = Calendar.getInstance();
        // The pickers start at the current time, and hour and minute are read from the same lists
        // so they match what is shown.
        int mHour = calendar.get(Calendar.HOUR_OF_DAY);
        int mMinute = calendar.get(Calendar.MINUTE);
        List<String> hours = new ArrayList<>();
        List<String> minutes = new ArrayList<>();

        for (int i = 0; i < 24; i++) {
            hours.add(i < 10 ? "0" + i : "" + i);
        }
        for (int i = 0; i < 60; i++) {
            minutes.add(i < 10 ? "0" + i : "" + i);
        }
        pv_hour.setData(hours, mHour);
        pv_minute.setData(minutes, mMinute);

        // Must run before initVal, which checks radio buttons by child index.
        insertRadioGroup();

        hour = hours.get(mHour);
        minute = minutes.get(mMinute);

        pv_hour.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                hour = text;
            }
        });

        pv_minute.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                minute = text;
            }
        });
        btn_remove.setOnClickListener(this);
    }

    private void initMediaPlayer() {

        mediaPlayer = null;
        mediaPlayer = new MediaPlayer();
        // Once released by either listener, the next isPlaying call in playMusic throws, and
        // playMusic then builds a new player.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.release();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mediaPlayer.release();
                // Returning false also lets MediaPlayer call the completion listener.
                return false;
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts here, once prepareAsync in playMusic finishes.
                mp.start();
            }
        });
    }

    private void initVal() {
        entry = (AlarmEntry) getArguments().getSerializable("entry");
        if (type == Type.CREATE) {                                          //创建警报
            btn_remove.setVisibility(View.GONE);
            // A fresh UUID lets addAlarm and removeAlarm later find this entry in the host list by
            // remind id.
            entry.setRemindId(StringUtils.getUUID());
            checkedRing = -1;

        } else {                                                            //修改警报
            btn_remove.setVisibility(View.VISIBLE);
            Integer remindTime = entry.getRemindTimeNumber();

            // Splits minutes since midnight, such as 510, into minute 30 and hour 8; the strings
            // become "30" and "8", not zero-padded.
            int minute = remindTime % 60;
            int hour = (remindTime - minute) / 60;

            this.minute = String.valueOf(minute);
            this.hour = String.valueOf(hour);

            pv_hour.setSelected(hour);
            pv_minute.setSelected(minute);

            // Day codes map "0" to Monday through "6" to Sunday, the same codes saveAlarm reads
            // from the checkbox tags.
            List<String> remindDays = Arrays.asList(entry.getRemindDay().split(","));
            if (remindDays.contains("0")) {
                cb_monday.setChecked(true);
            } else {
                cb_monday.setChecked(false);
            }
            if (remindDays.contains("1")) {
                cb_tuesday.setChecked(true);
            } else {
                cb_tuesday.setChecked(false);
            }
            if (remindDays.contains("2")) {
                cb_wednesday.setChecked(true);
            } else {
                cb_wednesday.setChecked(false);
            }
            if (remindDays.contains("3")) {
                cb_thursday.setChecked(true);
            } else {
                cb_thursday.setChecked(false);
            }
            if (remindDays.contains("4")) {
                cb_friday.setChecked(true);
            } else {
                cb_friday.setChecked(false);
            }
            if (remindDays.contains("5")) {
                cb_saturday.setChecked(true);
            } else {
                cb_saturday.setChecked(false);
            }
            if (remindDays.contains("6")) {
                cb_sunday.setChecked(true);
            } else {
                cb_sunday.setChecked(false);
            }

            String ringName = entry.getSoundName();
            Rings rings = Rings.newInstance();
            // Here Rings maps a sound name to its index; saveAlarm uses the reverse lookup.
            checkedRing = rings.get(ringName);
            if (checkedRing != -1) {
                ((RadioButton) rg_ringtone.getChildAt(checkedRing)).setChecked(true);
            } else {
                ((RadioButton) rg_ringtone.getChildAt(0)).setChecked(true);
            }
            if (entry.getIsVibration() == 1) {
                cb_vibration.setChecked(true);
            } else {
                cb_vibration.setChecked(false);
            }

            et_memo.setText(entry.getMemo());
        }
        // Attached only after the initial radio check, so loading an existing alarm does not play
        // a preview.
        rg_ringtone.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                // Leaves without saving; the entry's changes are only written in saveAlarm.
                getFragmentManager().popBackStack();
                break;
            case R.id.ll_right:
                saveAlarm();
                break;
            case R.id.btn_remove:
                // An alarm of a saved habit is deleted through AlarmModel; otherwise it is only
                // removed from the host list.
                if (from == Type.HABIT_UPDATE) {
                    deleteAlarm();
                } else {
                    removeAlarm();
                }
                break;
        }
    }

    /*
从HABIT_CREATE进入该页面
当执行修改操作：
    将习惯页面的alarmList中的相同RemindId的entry替换
当执行添加操作：
    将该entry向该页面的alarmList添加
 */
    private void addAlarm() {
        // For UPDATE, the first list item with the same remind id is replaced; if none matches,
        // the list stays unchanged.
        CreateHabitActivity activity = (CreateHabitActivity) getActivity();
        if (type == Type.UPDATE) {
            for (int i = 0; i < (activity).alarmList.size(); i++) {
                AlarmEntry alarm = activity.alarmList.get(i);
                if (entry.getRemindId().equals(alarm.getRemindId())) {
                    activity.alarmList.set(i, entry);
                    return;
                }
            }
        } else if (type == Type.CREATE) {
            ((CreateHabitActivity) getActivity()).alarmList.add(entry);
        }
    }
    /*
非HABIT_UPDATE进入该页面
    进行删除操作：
        遍历习惯页面的alarmList找到相同RemindId的entry,并删除
 */
    private void removeAlarm() {
        // Needs the host to be a CreateHabitActivity; only the first entry with a matching remind
        // id is removed.
        CreateHabitActivity activity = (CreateHabitActivity) getActivity();
        for (int i = 0; i < (activity).alarmList.size(); i++) {
            AlarmEntry alarm = activity.alarmList.get(i);
            if (entry.getRemindId().equals(alarm.getRemindId())) {
                activity.alarmList.remove(i);
                return;
            }
        }
    }
    /*
    从HABIT_UPDATE进入该页面时，通过AlarmModel删除该entry
     */
    private void deleteAlarm() {
        // The dialog can be cancelled, which cancels the pending "deleteAlarm" call; the model is
        // created once and reused by saving.
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (alarmModel != null) {
                    alarmModel.cancelCall("deleteAlarm");
                }
            }
        }, true);
        if (alarmModel == null) {
            alarmModel = new AlarmModel(getActivity());
        }
        // The callback is registered before the call, so success pops the page and restarts
        // AlarmService just as a save does.
        alarmModel.putCallback(AlarmModel.AlarmsEditCallBack.class, new MyAlarmsEditCallBack());
        alarmModel.deleteAlarm(entry);
    }
    /*
    该方法修改关键字为from，通过判断from的值进行不同的操作
     */
    private void saveAlarm() {
        // Checks run in order (ring first, then days), and each failure shows a toast and returns
        // without changing the entry.
        if (checkedRing == -1) {
            SystemUtils.toastShort(getContext(), getString(R.string.select_bell));
            return;
        }
        // 获得日期选择
        StringBuilder remindDay = new StringBuilder();
        for (int i = 0; i < ll_weeks.getChildCount(); i++) {
            View v = ll_weeks.getChildAt(i);
            if (v instanceof CheckBox && ((CheckBox) v).isChecked()) {
                // Each day checkbox's tag is its day code, so a Monday and Wednesday choice gives
                // "0,2" once the last comma is dropped.
                remindDay.append(v.getTag().toString()).append(",");
            }
        }
        if (remindDay.length() == 0) {
            SystemUtils.toastShort(getContext(), getString(R.string.select_week));
            return;
        }
        // Drops the trailing comma added by the loop.
        remindDay.setLength(remindDay.length() - 1);

        if (type == Type.CREATE) {
            // Edited alarms keep their existing open flag.
            entry.setIsOpen(1);                     // 新建的默认置为开启
        }

        UserModel userModel = new UserModel(getActivity());
        entry.setOwnerUserId(userModel.getUserId());

        // Index-to-name lookup, so the entry stores the ring's name rather than its position.
        Rings rings = Rings.newInstance();
        entry.setSoundName(rings.get(checkedRing));
        entry.setMemo(et_memo.getText().toString());
        entry.setRemindDay(remindDay.toString());
        entry.setRemindTime(hour + ":" + minute);
        // Minutes since midnight: "07" and "45" give 7 * 60 + 45 = 465, the value initVal splits
        // back apart.
        entry.setRemindTimeNumber(Integer.valueOf(hour) * 60 + Integer.valueOf(minute));

        if (cb_vibration.isChecked()) {
            entry.setIsVibration(1);
        } else {
            entry.setIsVibration(0);
        }

        if (from == Type.HABIT_CREATE) {     //从习惯创建页面进入该页
            addAlarm();
            // The host list is edited in memory only; nothing is sent to AlarmModel on this path.
            getFragmentManager().popBackStack();
        } else {
            // Cancelling the dialog cancels the pending "alarmsEdit" call.
            loading(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (alarmModel != null) {
                        alarmModel.cancelCall("alarmsEdit");
                    }
                }
            }, true);
            if (alarmModel == null) {
                alarmModel = new AlarmModel(getActivity());
            }
            alarmModel.putCallback(AlarmModel.AlarmsEditCallBack.class, new MyAlarmsEditCallBack());
            alarmModel.alarmsEdit(entry);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Finds the checked button and reads its Integer tag, set in insertRadioGroup, as the ring
        // index.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) group.getChildAt(i);
            if (radioButton.getId() == checkedId) {
                checkedRing = (Integer) radioButton.getTag();
                playMusic();
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // reset stops any sound when the page is hidden and returns the player to the idle state
        // that setDataSource needs. A player already released after its ring throws, and is
        // rebuilt by playMusic.
        try {
            mediaPlayer.reset();
        } catch (IllegalStateException e) {
        }
    }

    public void insertRadioGroup() {
        // Adds one radio button per ring; the button's tag is its index, which is also the index
        // of its asset in initRing.
        Rings rings = Rings.newInstance();
        for (int i = 0; i < rings.size(); i++) {
            RadioButton mRadioButton = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.item_ringtoner, null);
            rg_ringtone.addView(mRadioButton);
            mRadioButton.setText(rings.get(i));
            mRadioButton.setTag(i);
        }
    }

    /**
     * 修改或删除成功后启动AlarmService并返回上一个页面
     */
    private class MyAlarmsEditCallBack implements AlarmModel.AlarmsEditCallBack {

        @Override
        public void success() {
            getActivity().startService(new Intent(getActivity(), AlarmService.class));
            loaded();
            getFragmentManager().popBackStack();
        }

        @Override
        public void onFailure(String error) {
            loaded();
            SystemUtils.toastShort(getContext(), error);
        }
    }

    private void playMusic() {
        // If isPlaying throws, the player was already released, so a new one is built and isPlay
        // stays false.
        boolean isPlay = false;
        try {
            isPlay = mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            initMediaPlayer();
        }
        // A sound still playing is stopped, and the player is swapped for a new one before the new
        // ring is loaded.
        if (isPlay) {
            mediaPlayer.stop();
            mediaPlayer.release();
            initMediaPlayer();
        }
        try {
            // A ring still preparing is dropped, so the player is idle for the new one.
            mediaPlayer.reset();
            // ringList is indexed like the radio tags, so checkedRing picks the matching asset.
            AssetFileDescriptor ring = ringList.get(checkedRing);
            Log.v(TAG, ring.getDeclaredLength() + "THIS IS RING");
            mediaPlayer.setDataSource(ring.getFileDescriptor(), ring.getStartOffset(), ring.getDeclaredLength());
            // Returns at once; the prepared listener starts playback later.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens assets named "0.mp3", "1.mp3" and so on, one per ring, so each descriptor's index
     * matches the ring's index; an IOException ends the loop and is only logged by
     * onActivityCreated.
     */
    private void initRing() throws IOException {
        ringList = new ArrayList<>();
        AssetFileDescriptor descriptor = null;
        Rings rings = Rings.newInstance();

        AssetManager manager = getActivity().getAssets();
        for (int i = 0; i < rings.size(); i++) {
            descriptor = manager.openFd(String.valueOf(i) + ".mp3");
            ringList.add(descriptor);
        }

    }

    /**
     * CREATE and UPDATE are the values for type; HABIT_CREATE and HABIT_UPDATE are the values for
     * from.
     */
    public enum Type {
        CREATE,
        UPDATE,
        HABIT_CREATE,
        HABIT_UPDATE
    }
}
