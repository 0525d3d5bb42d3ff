package com.peltatix.crm.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 提醒倒计时：显示距结束时间还剩多久，到点停止
 */
public class CustomerDigitalClock extends TextView {

    private static final long FIVE_MINUTES = 5 * 60 * 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mDeadline;  // 以 SystemClock.elapsedRealtime() 计
    private boolean mTickerStopped = true;
    private boolean mFiveMinutesTold;
    private ClockListener mClockListener;

    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    public CustomerDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param endTime 结束时刻（System.currentTimeMillis() 的毫秒数）
     */
    public void setEndTime(long endTime) {
        mHandler.removeCallbacks(mTicker);
        mDeadline = SystemClock.elapsedRealtime() + (endTime - System.currentTimeMillis());
        mTickerStopped = false;
        mFiveMinutesTold = false;
        onTick();
    }

    public boolean ismTickerStopped() {
        return mTickerStopped;
    }

    public void setClockListener(ClockListener clockListener) {
        mClockListener = clockListener;
    }

    private void onTick() {
        long left = mDeadline - SystemClock.elapsedRealtime();
        if (left <= 0) {
            setText(format(0));
            mTickerStopped = true;
            if (mClockListener != null) {
                mClockListener.stop();
            }
            return;
        }
        if (left <= FIVE_MINUTES && !mFiveMinutesTold) {
            mFiveMinutesTold = true;
            if (mClockListener != null) {
                mClockListener.remainFiveMinutes();
            }
        }
        setText(format(left));
        // 在下一个整秒处刷新
        long next = left % 1000;
        mHandler.postDelayed(mTicker, next == 0 ? 1000 : next);
    }

    private static String format(long millis) {
        long seconds = (millis + 999) / 1000;
        long days = seconds / 86400;
        String time = String.format("%02d:%02d:%02d", seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60);
        return days > 0 ? days + "天 " + time : time;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mTicker);
    }

    public interface ClockListener {
        void stop();

        void remainFiveMinutes();
    }
}
