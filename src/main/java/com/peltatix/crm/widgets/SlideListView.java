package com.peltatix.crm.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 行是 SliderView 的列表: 横向滑动交给手指下的那一行 (露出或收起它右边的按钮),
 * 竖向滑动照常滚动列表。同一时间只有一行是打开的。
 */
public class SlideListView extends ListView {
    private static final int TAN = 2;

    private final int touchSlop;
    private SliderView focusedItem;
    private SliderView openedItem;
    private float downX;
    private float downY;
    private boolean sliding;

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                sliding = false;
                downX = event.getX();
                downY = event.getY();
                focusedItem = null;
                int position = pointToPosition((int) downX, (int) downY);
                if (position != INVALID_POSITION) {
                    View child = getChildAt(position - getFirstVisiblePosition());
                    if (child instanceof SliderView) {
                        focusedItem = (SliderView) child;
                    }
                }
                if (openedItem != null && openedItem != focusedItem) {
                    openedItem.reset();
                    openedItem = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (!sliding && focusedItem != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(dy) * TAN) {
                    sliding = true;
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                break;
            default:
                break;
        }
        if (!sliding) {
            return super.dispatchTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            focusedItem.onTouchEvent(event);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // 向左滑就打开, 向右滑就收起
            boolean open = event.getX() < downX;
            focusedItem.adjust(open);
            openedItem = open ? focusedItem : null;
            sliding = false;
        }
        return true;
    }
}
