/*
 * Alarm reminder screen for one develop entry passed in the intent under "entry". It reloads that
 * entry by id from the local model and closes if it already ran today. It plays a sound asset
 * chosen from the entry's sound name, pausing while the phone rings and resuming when the line is
 * idle, and vibrates for 30 seconds if vibration is enabled. "Busy" closes the screen. "Do it"
 * requests the habit's develops, then its info, then opens the habit details screen. A wake lock
 * is held from creation until onPause, and onDestroy stops the vibration and the player.
 */
package com.obdelix.habits.activity;

import android.app.Service;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.common.Rings;
import com.obdelix.habits.models.DevelopsModel;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.models.entry.HabitInfoEntry;
import com.obdelix.habits.utils.DateUtils;
import com.obdelix.habits.utils.StaticWakeLockUtils;
import com.obdelix.habits.utils.SystemUtils;

import java.io.IOException;
import java.util.List;

/**
 * 闹钟提醒
 */

public class AlarmActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_doit, btn_busy;
    private Vibrator vibrator;
    /**
     * Stays null until initRing runs. It is released on completion, on error or in onDestroy, and
     * onDestroy catches whatever stop or release throws on it.
     */
    private MediaPlayer mediaPlayer;
    private DevelopEntry developEntry;
    private HabitEntry habitEntry;
    private TextView tv_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加锁
        StaticWakeLockUtils.lockOn(this);
        //锁屏时显示、点亮屏幕并解除键盘锁
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        winParams.flags |= (WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        setContentView(R.layout.activity_alarm);
        // initView must run first, because init writes the title into tv_name.
        initView();
        init();
        // An intent without an entry has already finished the screen in init.
        if (developEntry == null) return;
        try {
            // The player is created on the first line of initRing, so it exists when openFd or
            // setDataSource throws and can be released here.
            initRing();
        } catch (IOException e) {
            mediaPlayer.release();
        }
    }


    private void initView() {
        btn_doit = (Button) findViewById(R.id.btn_doit);
        btn_busy = (Button) findViewById(R.id.btn_busy);
        tv_name = (TextView) findViewById(R.id.tv_name);

        btn_doit.setOnClickListener(this);
        btn_busy.setOnClickListener(this);
    }

    private void init() {
        // Only the id of the passed entry is used; the fields come from the copy the model loads
        // next.
        developEntry = (DevelopEntry) getIntent().getSerializableExtra("entry");
        if (developEntry == null) {
            finish();
            return;
        }
        final DevelopsModel developsModel = new DevelopsModel(this);
        developEntry = developsModel.getDevelopById(developEntry.getId());
        // A last execute time on today's date means the reminder is already done, so finish is
        // requested; this method still runs on to the end.
        if (DateUtils.sameDay(developEntry.getLastExecuteTimeLong())) finish();

        final HabitModel habitModel = new HabitModel(this);
        habitEntry = habitModel.getHabit(developEntry.getHabitId());
        tv_name.setText(developEntry.getTitle());

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        // Pauses the sound while a call rings and starts it again when the line goes idle.
        // IllegalStateException is swallowed for a player that is not prepared or already
        // released.
        PhoneStateListener phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        Log.d(getClass().getSimpleName(), "Call State Idle");
                        try {
                            mediaPlayer.start();
                        } catch (IllegalStateException e) {
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        Log.d(getClass().getSimpleName(), "Incoming call: " + incomingNumber);
                        try {
                            mediaPlayer.pause();
                        } catch (IllegalStateException e) {
                        }
                        break;
                    default:
                        break;
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void initRing() throws IOException {
        mediaPlayer = new MediaPlayer();
        // Releasing on completion or on error frees the player straight away, and onDestroy's own
        // stop and release on it are then caught.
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
        // prepareAsync returns at once, and playback starts only here, once and without looping.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(false);
                mp.start();
            }
        });

        Rings rings = Rings.newInstance();
        // Rings maps the sound name to an asset index, and an unknown name (-1) falls back to 0.
        // Index 3 opens "3.mp3", and a fallback opens "0.mp3".
        int item = rings.get(developEntry.getSoundName());
        if (item == -1) {
            item = 0;
        }
        AssetManager assetManager = getAssets();
        AssetFileDescriptor afd = assetManager.openFd(String.valueOf(item) + ".mp3");
        // The asset descriptor points into the packaged file, so its start offset and declared
        // length are needed to read just this sound.
        long start = afd.getStartOffset();
        long length = afd.getDeclaredLength();
        mediaPlayer.setVolume(1.0f, 1.0f);
        mediaPlayer.setDataSource(afd.getFileDescriptor(), start, length);
        mediaPlayer.prepareAsync();

        // A flag equal to 1 turns on vibration for 30 * 1000 ms, that is 30 seconds, unless
        // onDestroy cancels it sooner.
        if (developEntry.getIsVibration().equals(1)) {
            vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(30 * 1000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_busy:
                finish();
                break;
            case R.id.btn_doit:
                // Starts the chain: develops request, then the info request on success, then the
                // details screen.
                initHabitDevelops(habitEntry);
                break;
        }
    }


    /**
     * 获取植物的进度
     */
    private void initHabitDevelops(HabitEntry habitEntry) {
        final DevelopsModel developsModel = new DevelopsModel(this);
        developsModel.putCallback(DevelopsModel.GetDevelopsCallBack.class, new MyGetDevelopsCallBack(habitEntry));
        // Cancelling the loading dialog cancels the call named "getDevelops".
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                developsModel.cancelCall("getDevelops");
            }
        }, true);
        developsModel.getDevelops(habitEntry.getId());
    }



    //获取习惯详情
    private void getHbaitInfo(HabitEntry habitEntry) {
        final HabitModel model = new HabitModel(getBaseContext());
        model.putCallback(HabitModel.InfoCallBack.class, new MyInfoCallBack(habitEntry));
        // Cancelling this dialog cancels the call named "info" on this model.
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                model.cancelCall("info");
            }
        }, true);
        model.info(habitEntry.getId());
    }


    @Override
    public void onPause() {
        super.onPause();
        // The wake lock is dropped on every pause, so leaving the screen without closing it still
        // lets the device sleep.
        StaticWakeLockUtils.lockOff(this);
    }

    @Override
    protected void onDestroy() {
        // Each cleanup step has its own try, so a failure in one does not skip the others. The
        // vibrator is null unless vibration was enabled.
        try {
            if (vibrator != null) {
                vibrator.cancel();
            }
        } catch (Exception e) {

        }
        try {
            mediaPlayer.stop();
        } catch (Exception e) {

        }
        try {
            mediaPlayer.release();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    private class MyInfoCallBack implements HabitModel.InfoCallBack {
        HabitEntry habitEntry;

        public MyInfoCallBack(HabitEntry habitEntry) {
            this.habitEntry = habitEntry;
        }

        @Override
        public void success(HabitInfoEntry obj) {
            loaded();
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", obj);
            bundle.putSerializable("entry", habitEntry);
            // The details screen receives both the fetched info and the habit entry under "info"
            // and "entry".
            toActivity(MyHabitDetailsActivity.class, bundle, true);
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getBaseContext(), message);
        }
    }

    private class MyGetDevelopsCallBack implements DevelopsModel.GetDevelopsCallBack {
        HabitEntry entry;

        public  MyGetDevelopsCallBack(HabitEntry entry) {
            this.entry = entry;
        }

        /**
         * The returned list is ignored; success only lets the info request go ahead.
         */
        @Override
        public void success(List<DevelopEntry> dataList) {
            loaded();
            getHbaitInfo(entry);
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getBaseContext(), message);
        }
    }
}
