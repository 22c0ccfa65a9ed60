/*
 * Edits the alarm reminder of a DevelopEntry: the time comes from two picker wheels, a ringtone
 * from a radio group, and there are vibration and on/off checkboxes. onCreate widens the window to
 * screen width, then fills the pickers, finds the other views and loads the entry's values, in
 * that order, because the last step uses views found by the first two. Picking a ringtone plays a
 * preview from the app assets. Any change to time, ringtone or vibration switches the alarm on.
 * Both buttons end in cancel(), whose listener stops the preview and unregisters the broadcast
 * receiver.
 */
package com.obdelix.habits.view.widgets.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.common.Rings;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.utils.DateUtils;
import com.obdelix.habits.utils.ScreenUtils;
import com.obdelix.habits.utils.StringUtils;
import com.obdelix.habits.view.widgets.PickerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmSetupDialog extends Dialog implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, DialogInterface.OnCancelListener {


    private PickerView pv_hour;
    private PickerView pv_minute;
    private RadioGroup rg_ring;
    private CheckBox cb_vibration_switch;
    private CheckBox cb_open_switch;
    private TextView tv_enter;
    private TextView tv_cancel;
    /**
     * Selected hour and minute as text, e.g. "07" and "30". On confirm they are joined as "07:30".
     */
    private String hour;
    private String minute;
    /**
     * Position of the checked ringtone button. It also names the preview asset, e.g. 2 plays
     * "2.mp3".
     */
    private int ringsIndex;
    private MediaPlayer mediaPlayer;
    private Rings rings;
    private HomeKeyEventBroadCastReceiver receiver;
    private AlarmDialogCallBack callBack;
    private DevelopEntry entry;

    /**
     * The entry is kept by reference, and an empty remind time is written back into it during
     * onCreate.
     */
    public AlarmSetupDialog(Context context, DevelopEntry entry){
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        this.entry = entry;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alarm_details);
        Window w = this.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = ScreenUtils.getScreenWidth(getContext());
        w.setAttributes(lp);
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initDate();
        initView();
        initVal();
        setOnCancelListener(this);
        receiver = new HomeKeyEventBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // This receiver is unregistered only in onCancel.
        getContext().registerReceiver(receiver, intentFilter);
    }


    /**
     * Stops the preview when the screen turns off or system dialogs close, e.g. on the home key.
     * Stop and release are guarded separately, so release still runs when stop throws, including
     * when no preview was ever made and mediaPlayer is null.
     */
    private class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
            }
            try {
                mediaPlayer.release();
            } catch (Exception e) {
            }
        }
    }

    private void initDate() {
        pv_hour    = (PickerView) findViewById(R.id.pv_hour);
        pv_minute  = (PickerView) findViewById(R.id.pv_minute);
        Calendar calendar = Calendar.getInstance();
        int mHour =calendar.get(Calendar.HOUR_OF_DAY);

        int mMinute = calendar.get(Calendar.MINUTE);

        List<String> hours = new ArrayList<>();
        List<String> minutes = new ArrayList<>();
        // The hour list holds 00–23 twice (48 entries) and the minute list holds 00–59 twice
        // (120). Hour 0 and minute 0 select the "00" of the second copy (index 24 or 60); every
        // other value selects its index in the first copy.
        for (int i = 0; i < 24; i++) {
            hours.add(i<10? "0" + i : "" + i);
        }
        for (int i = 0; i < 24; i++) {
            hours.add(i<10? "0" + i :  "" + i);
        }
        for (int i = 0; i < 60; i++) {
            minutes.add(i<10?"0"+i:""+i);
        }
        for (int i = 0; i < 60; i++) {
            minutes.add(i<10?"0"+i:""+i);
        }
        pv_hour.setData(hours, mHour == 0 ? 24 : mHour);
        pv_minute.setData(minutes, mMinute == 0 ? 60 : mMinute);
        // initVal later overwrites these values from the entry.
        hour = String.valueOf(mHour);
        minute = String.valueOf(mMinute);
    }

    private void initView() {
        rg_ring    = (RadioGroup) findViewById(R.id.rg_ring);
        cb_vibration_switch = (CheckBox) findViewById(R.id.cb_vibration_switch);
        cb_open_switch = (CheckBox) findViewById(R.id.cb_open_switch);
        tv_enter   = (TextView) findViewById(R.id.tv_enter);
        tv_cancel  = (TextView) findViewById(R.id.tv_cancel);

        tv_enter.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }
    private void initVal(){
        rings = Rings.newInstance();
        ringsIndex=0;
        // An empty remind time is replaced in the entry itself by the current time in HH:mm form,
        // so the split below has an hour and a minute to read.
        if (StringUtils.getLength(entry.getRemindTime())<=0){
            entry.setRemindTime(DateUtils.getTime("HH:mm"));
        }
        String [] remindTime=entry.getRemindTime().split(":");
        hour=remindTime[0];
        minute=remindTime[1];
        // Same index rule as initDate. For example, "08:00" selects hour index 8 and minute index
        // 60.
        pv_hour.setSelected(Integer.valueOf(hour).equals(Integer.valueOf(0))?24:Integer.valueOf(hour));
        pv_minute.setSelected(Integer.valueOf(minute).equals(Integer.valueOf(0))?60:Integer.valueOf(minute));
        // An unknown sound name gives -1 and falls back to the first ringtone button.
        ringsIndex = rings.get(entry.getSoundName());
        if (ringsIndex==-1){
            ringsIndex=0;
        }
        ((RadioButton) rg_ring.getChildAt(ringsIndex)).setChecked(true);
        // The listeners are attached after the initial values are set, so loading the entry plays
        // no preview and does not switch the alarm on.
        rg_ring.setOnCheckedChangeListener(this);
        cb_vibration_switch.setChecked(Integer.valueOf(1).equals(entry.getIsVibration()));
        cb_open_switch.setChecked(Integer.valueOf(1).equals(entry.getIsAlarmOpen()));
        // Touching vibration, hour or minute turns the alarm switch on, the same as picking a
        // ringtone.
        cb_vibration_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!cb_open_switch.isChecked()){
                    cb_open_switch.setChecked(true);
                }
            }
        });
        pv_hour.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                AlarmSetupDialog.this.hour=text;
                if (!cb_open_switch.isChecked()){
                    cb_open_switch.setChecked(true);
                }
            }
        });
        pv_minute.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                AlarmSetupDialog.this.minute=text;
                if (!cb_open_switch.isChecked()){
                    cb_open_switch.setChecked(true);
                }
            }
        });
    }

    private void initMediaPlayer() throws IOException {
        // The previous preview player is released before a new one is made, so only the latest
        // pick plays.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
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
                return false;
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(false);
                mp.start();
            }
        });
        AssetManager am =getContext().getAssets();
        AssetFileDescriptor afd= am.openFd(String.valueOf(ringsIndex)+".mp3");
        long offset = afd.getStartOffset();
        long length = afd.getDeclaredLength();
        mediaPlayer.setVolume(1, 1);
        mediaPlayer.setDataSource(afd.getFileDescriptor(), offset, length);
        mediaPlayer.prepareAsync();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                AlarmSetupDialog.this.cancel();
                break;
            case R.id.tv_enter:
                if (callBack!=null){
                    // The ringtone is passed as rings.get(ringsIndex), the time as hour and minute
                    // joined by a colon, and both switches as 1 or 0.
                    callBack.enter(rings.get(ringsIndex),hour+":"+minute,cb_vibration_switch.isChecked()?1:0,cb_open_switch.isChecked()?1:0);
                }
                // cancel() fires the OnCancelListener, which cleans up the player and the
                // receiver.
                AlarmSetupDialog.this.cancel();
                break;
            default:
                break;
        }
    }

    public void setCallBack(AlarmDialogCallBack callBack){
        this.callBack=callBack;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each ringtone button's tag holds its index as text. That index becomes ringsIndex and
        // picks the preview asset.
        ringsIndex = Integer.valueOf(group.findViewById(checkedId).getTag().toString());
        try {
            initMediaPlayer();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!cb_open_switch.isChecked()){
            cb_open_switch.setChecked(true);
        }
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        try {
            mediaPlayer.stop();
        } catch (Exception e) {
        }
        try {
            mediaPlayer.release();
        } catch (Exception e) {
        }
        try {
            getContext().unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    public interface AlarmDialogCallBack{
        /**
         * ring is the sound name, time is "hour:minute", and isVibration and isOpen are 1 or 0.
         */
        public void enter(String ring,String time,Integer isVibration,Integer isOpen);
    }
}
