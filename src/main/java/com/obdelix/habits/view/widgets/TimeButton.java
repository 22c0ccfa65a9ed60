/*
 * Button that runs a resend countdown. start disables it and schedules a Timer task that posts a
 * message each second to a Handler. The handler shows hasSended with the remaining seconds,
 * subtracts 1000 ms, and once time drops below zero re-enables the button, shows toResend and
 * cancels the timer. reset and onDestroy cancel the timer early; the four labels and the countdown
 * length are settable.
 */
package com.obdelix.habits.view.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public class TimeButton extends Button {

    private static final long minute = 60000;// 60秒后重发
    /**
     * Countdown length in milliseconds, copied into time at each start.
     */
    private long lenght = minute;

    private long time;
    private Timer t;
    private TimerTask tt;

    // 不在发送状态时默认显示
    private String textDefault = "Verification code";
    // 点击发送按钮后显示
    private String onSending = "On Sending";
    // 倒数计时时显示
    private String hasSended = "Has sended";
    // 计时完毕后显示
    private String toResend = "To resend";
    @SuppressLint("HandlerLeak")
    Handler han = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // With 60000 ms the ticks show 60 down to 0; the tick showing 0 makes time -1000,
            // which ends the countdown after 61 ticks.
            setText(hasSended + "(" + time / 1000 + ")");
            time -= 1000;
            if (time < 0) {

                setEnabled(true);
                setText(toResend);
                clearTimer();
            }
        }

    };

    public TimeButton(Context context) {
        super(context);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A new Timer is built for each start, since a cancelled java.util.Timer cannot schedule
     * again.
     */
    private void initTimer() {
        time = lenght;
        t = new Timer();
        tt = new TimerTask() {

            @Override
            public void run() {
                han.sendEmptyMessage(1);
            }
        };
    }

    private void clearTimer() {
        // Both checks let reset or onDestroy run before any start.
        if (tt != null) {
            tt.cancel();
            tt = null;
        }
        if (t != null) {
            t.cancel();
        }
        t = null;
    }

    public void start() {
        initTimer();
        // The first tick at delay 0 repeats this text; this line only sets it before the timer's
        // thread runs.
        setText(hasSended + "(" + time / 1000 + ")");
        setEnabled(false);
        t.schedule(tt, 0, 1000);
    }

    public void reset() {
        clearTimer();
        setText(textDefault);
        setEnabled(true);
    }

    /**
     * Disables the button; it stays disabled until start() finishes its countdown or reset().
     */
    public void onSending() {
        setText(onSending);
        setEnabled(false);
    }

    public void onCreate(Bundle bundle) {

    }

    /**
     * Cancels the timer so no further ticks reach the handler after the owner is torn down.
     */
    public void onDestroy() {
        clearTimer();
    }

    public String getTextDefault() {
        return textDefault;
    }

    public void setTextDefault(String textDefault) {
        this.textDefault = textDefault;
    }

    public String getOnSending() {
        return onSending;
    }

    public void setOnSending(String onSending) {
        this.onSending = onSending;
    }

    public String getHasSended() {
        return hasSended;
    }

    public void setHasSended(String hasSended) {
        this.hasSended = hasSended;
    }

    public String getToResend() {
        return toResend;
    }

    public void setToResend(String toResend) {
        this.toResend = toResend;
    }

    /**
     * Returns this for chaining; the new length takes effect at the next start.
     */
    public TimeButton setLenght(long lenght) {
        this.lenght = lenght;
        return this;
    }

}
