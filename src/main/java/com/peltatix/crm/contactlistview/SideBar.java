/*
 * Draws a vertical strip of index letters and maps a touch position to a letter by dividing the
 * strip into equal slots. letterHeight and lettersTop define that geometry, and onDraw and
 * onTouchEvent both use them, so the drawn letters and the hit areas stay aligned. The field
 * choose holds the highlighted index, which touch handling sets and drawing reads. It resets to -1
 * on release or when the letter set changes, and the listener and preview update only when the
 * index actually changes.
 */
package com.peltatix.crm.contactlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 列表右侧的字母条 (A-Z, "#" 在最后)。手指按住或滑过一个字母时通知监听器,
 * 并在 setTextView 给的 TextView 里显示这个字母, 松手后隐藏它。
 */
public class SideBar extends View {
    private static final List<String> LETTERS = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#");
    private static final int TEXT_SIZE_SP = 12;
    private static final int MAX_LETTER_HEIGHT_DP = 20;

    /**
     * Starts as the full alphabet plus "#", and setIndexSource narrows it.
     */
    private List<String> letters = new ArrayList<>(LETTERS);
    /**
     * The value -1 means no letter is highlighted.
     */
    private int choose = -1;
    private TextView mTextDialog;
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * The background is saved on ACTION_DOWN and put back on release, so the grey press tint lasts
     * only while the finger is down.
     */
    private Drawable normalBackground;
    private final Paint paint = new Paint();

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    /**
     * 只显示列表里出现的首字母, 按 A-Z、"#" 的顺序。
     */
    public void setIndexSource(List<String> indexSource) {
        letters = new ArrayList<>();
        for (String letter : LETTERS) {
            // Going through the fixed LETTERS keeps the A-Z then "#" order and drops duplicates
            // and unknown entries. For example, ["C", "#", "A", "C"] gives A, C, #.
            if (indexSource.contains(letter)) {
                letters.add(letter);
            }
        }
        // The old index may be past the end of the new list, so the highlight is cleared.
        choose = -1;
        invalidate();
    }

    private float letterHeight() {
        float max = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_LETTER_HEIGHT_DP,
                getResources().getDisplayMetrics());
        // Each letter gets an equal share of the view height, capped at 20dp. At density 2 the cap
        // is 40px, so 27 letters in 540px get 20px each, while 10 letters get 40px.
        return letters.isEmpty() ? max : Math.min(max, (float) getHeight() / letters.size());
    }

    private float lettersTop() {
        // Centres the letter block vertically. With 10 letters of 40px in 540px, the top is (540 -
        // 400) / 2 = 70.
        return (getHeight() - letterHeight() * letters.size()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = letterHeight();
        float top = lettersTop();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        for (int i = 0; i < letters.size(); i++) {
            boolean chosen = i == choose;
            paint.setColor(chosen ? Color.parseColor("#52BAF8") : Color.parseColor("#666666"));
            paint.setTypeface(chosen ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // ascent is negative, so (height - ascent - descent) / 2 puts the middle of the glyph
            // at the middle of its slot.
            float baseline = top + height * i + (height - metrics.ascent - metrics.descent) / 2;
            canvas.drawText(letters.get(i), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no letters there is nothing to hit, so the touch is not consumed.
        if (letters.isEmpty()) {
            return false;
        }
        // Divides the offset from the block's top by the slot height. For example, y 150 with top
        // 70 and height 40 gives 2.
        int index = (int) ((event.getY() - lettersTop()) / letterHeight());
        // Clamping lets a touch above or below the block pick the first or last letter, including
        // during a drag.
        index = Math.max(0, Math.min(index, letters.size() - 1));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The background must be saved before the press color replaces it, or the release
                // could not put it back.
                normalBackground = getBackground();
                setBackgroundColor(Color.parseColor("#22000000"));
                choose(index);
                break;
            case MotionEvent.ACTION_MOVE:
                choose(index);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release and cancel both undo the press state, so an interrupted gesture does not
                // leave the strip tinted or the preview showing.
                setBackgroundDrawable(normalBackground);
                choose = -1;
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    private void choose(int index) {
        // Skipping a repeated index keeps the listener from firing on every move within one
        // letter.
        if (index == choose) {
            return;
        }
        choose = index;
        // index is always in range here because onTouchEvent clamps it and returns early when the
        // list is empty.
        String letter = letters.get(index);
        if (onTouchingLetterChangedListener != null) {
            onTouchingLetterChangedListener.onTouchingLetterChanged(letter);
        }
        if (mTextDialog != null) {
            mTextDialog.setText(letter);
            mTextDialog.setVisibility(View.VISIBLE);
        }
        invalidate();
    }
}
