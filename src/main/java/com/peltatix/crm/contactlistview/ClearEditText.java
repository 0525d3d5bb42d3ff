/*
 * An EditText whose right-hand compound drawable works as a clear button. Text changes and focus
 * changes both recompute whether the icon shows, and a touch release that lands inside the icon's
 * strip empties the text.
 */
package com.peltatix.crm.contactlistview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.peltatix.crm.R;

/**
 * 带清除按钮的输入框: 有文字且有焦点时右边显示清除按钮 (R.drawable.clear_edit_text_btn), 点它清空文字。
 */
public class ClearEditText extends EditText {
    private Drawable mClearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClearDrawable = getResources().getDrawable(R.drawable.clear_edit_text_btn);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // once here from the drawable's intrinsic size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = visible ? mClearDrawable : null;
        // Index 2 is the right-hand drawable. It is replaced only when it changes, and the left,
        // top and bottom drawables are kept as they are.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    private void updateClearIcon() {
        // The icon shows only while the field has focus and holds at least one character.
        setClearIconVisible(hasFocus() && length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release is checked, and only while the clear icon is showing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The tap hits the icon when x lies between the start of the total right padding and
            // the inner edge of the plain right padding. For example, width 300, total right
            // padding 60 and padding 10 give the range 240 to 290.
            int left = getWidth() - getTotalPaddingRight();
            if (event.getX() >= left && event.getX() <= getWidth() - getPaddingRight()) {
                setText("");
                // Returning true consumes the release, so the EditText does not also handle it.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
