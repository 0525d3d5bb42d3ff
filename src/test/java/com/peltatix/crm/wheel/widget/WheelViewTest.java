/*
 * Builds a WheelView with ten hour items, 300 pixels wide and free in height, and records every
 * changing-listener call. The test checks that setCurrentItem fires once per real change, that a
 * slow drag fires one step per item passed and then snaps, and that dragging down stops at item 0.
 */
package com.peltatix.crm.wheel.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.peltatix.crm.wheel.widget.adapter.ArrayWheelAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The pickers read wheel.getCurrentItem() inside onChanged, on setCurrentItem and on a drag.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
    /**
     * Each entry is {oldValue, newValue, getCurrentItem() read inside the listener}, so the third
     * value shows whether the wheel was already updated when it notified.
     */
    private final List<int[]> events = new ArrayList<>();
    private WheelView wheel;
    private int itemHeight;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        String[] items = new String[10];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.format("%02d时", i);
        }
        wheel = new WheelView(context);
        wheel.addChangingListener((w, oldValue, newValue) -> events.add(new int[]{oldValue, newValue, w.getCurrentItem()}));
        wheel.setViewAdapter(new ArrayWheelAdapter<>(context, items));
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
        // Treats a fifth of the wheel height as one item; drag distances are given in this unit.
        itemHeight = wheel.getHeight() / 5;
    }

    @Test
    public void setCurrentItemAndADragFireOnChangeWithTheNewItemCurrent() {
        wheel.setCurrentItem(3);
        // Setting the same item again fires nothing, hence one event.
        wheel.setCurrentItem(3);
        assertEquals(1, events.size());
        assertArrayEquals(new int[]{0, 3, 3}, events.get(0));

        // a drag changes one item per item height, then snaps to the nearest
        events.clear();
        // A negative value moves the finger up: 2.7 items passes two boundaries, and the snap
        // rounds the remaining 0.7 up to a third, so the wheel goes 3 → 6.
        drag(-2.7f);
        assertEquals(3, events.size());
        assertArrayEquals(new int[]{3, 4, 4}, events.get(0));
        assertArrayEquals(new int[]{4, 5, 5}, events.get(1));
        assertArrayEquals(new int[]{5, 6, 6}, events.get(2));

        // dragging down past the first item stops there
        events.clear();
        wheel.setCurrentItem(1);
        drag(3f);
        // The first of the two events is 6 → 1 from setCurrentItem; the drag adds only 1 → 0.
        assertEquals(2, events.size());
        assertArrayEquals(new int[]{1, 0, 0}, events.get(1));
    }

    /** Drags slowly (no fling) by the given number of items, lets go and runs the snap animation. */
    private void drag(float items) {
        long time = SystemClock.uptimeMillis();
        float y = wheel.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, time, y);
        // Ten moves spread over one second keep the speed low, so the release does not fling.
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, time + i * 100, y + items * itemHeight * i / 10);
        }
        // Holds still for 500 ms before lifting, so the speed measured at release is near zero.
        touch(MotionEvent.ACTION_MOVE, time + 1500, y + items * itemHeight);
        touch(MotionEvent.ACTION_UP, time + 1600, y + items * itemHeight);
        // Twenty 50 ms steps advance the main looper by one second and call computeScroll each
        // time, which runs the snap to the end.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            wheel.computeScroll();
        }
    }

    private void touch(int action, long time, float y) {
        // x 150 is the middle of the 300-pixel width.
        MotionEvent event = MotionEvent.obtain(time, time, action, 150, y, 0);
        wheel.onTouchEvent(event);
        event.recycle();
    }
}
