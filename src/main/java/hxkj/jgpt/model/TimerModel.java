package hxkj.jgpt.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * Singleton one-minute resend cooldown for SMS sending. The last send time is persisted in
 * "timer_info" so the cooldown survives an app restart.
 */
public class TimerModel {
    private boolean is_can_send = true;
    /**
     * One minute in milliseconds: 60000.
     */
    private int interval = 1 * 60 * 1000;
    private int count_down = 0;
    /**
     * Counts the resets; a timer thread started before a reset stops at its next tick.
     */
    private volatile int reset_count = 0;

    private static TimerModel instance = null;

    public int getCount_down() {
        return count_down;
    }

    public boolean is_can_send() {
        return is_can_send;
    }

    public static TimerModel getInstance() {
        if (instance == null) {
            instance = new TimerModel();
        }
        return instance;
    }

    private TimerModel() {

    }

    private Context parentContext;

    /**
     * Only reads the stored time while no countdown is running, so a second init does not start a
     * second timer thread. Example: sent 20 s ago gives timer_value 20000, count_down (60000 -
     * 20000) / 1000 = 40.
     */
    public void init(Context context) {
        if (is_can_send) {
            parentContext = context;

            SharedPreferences preferences = parentContext.getSharedPreferences("timer_info", Context.MODE_PRIVATE);
            long last_time_value = preferences.getLong("send_sms_time", 0);

            if (last_time_value == 0) {
                is_can_send = true;
            } else {
                //距上次发送不足1分钟时，继续剩余的倒计时
                long timer_value = new Date().getTime() - last_time_value;
                if (timer_value < interval) {
                    is_can_send = false;
                    count_down = (int) ((interval - timer_value) / 1000);
                    new Thread(new SendSMSTimerRunnable()).start();
                } else {
                    is_can_send = true;
                }
            }
        }
    }

    /**
     * Requires init to have set parentContext, or getSharedPreferences throws
     * NullPointerException. A running timer thread stops at its next tick, so a countdown started
     * after the reset has a thread of its own.
     */
    public void reset() {
        reset_count++;
        count_down = 0;
        is_can_send = true;
        //清除保存的发送时间
        SharedPreferences mySharedPreferences = parentContext.getSharedPreferences("timer_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();

        editor.putLong("send_sms_time", 0);

        editor.commit();
    }

    /**
     * Ignored while a countdown is active. Also needs init first for parentContext.
     */
    public void startCountDown() {
        if (is_can_send) {
            count_down = 60;
            is_can_send = false;

            SharedPreferences mySharedPreferences = parentContext.getSharedPreferences("timer_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();

            long time = new Date().getTime();
            editor.putLong("send_sms_time", time);
            editor.commit();

            new Thread(new SendSMSTimerRunnable()).start();
        }
    }

    /**
     * Called once per second by the timer thread; returns false once the count reaches 0, after
     * clearing the stored send time so the next init does not resume a countdown.
     */
    private boolean countDown() {
        if (count_down <= 0) {
            is_can_send = true;

            SharedPreferences mySharedPreferences = parentContext.getSharedPreferences("timer_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();

            editor.putLong("send_sms_time", 0);
            editor.commit();
            return false;
        } else {
            count_down--;
            return true;
        }
    }

    /**
     * Ticks count_down down once per second through the singleton and exits when countDown returns
     * false, or after a reset. An interrupt is logged and the loop continues.
     */
    public class SendSMSTimerRunnable implements Runnable {
        private final int started_at_reset = reset_count;

        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(1000);
                    if (started_at_reset != reset_count) {
                        break;
                    }
                    boolean flag = TimerModel.getInstance().countDown();
                    if (!flag) {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
