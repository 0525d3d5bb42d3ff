package com.peltatix.crm.utils;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.peltatix.crm.R;

/**
 * Puts a screen's layout under a toolbar: a title (centred or at the start), an optional back
 * arrow and an optional text button on the right. setContentView gives the whole frame, which the
 * screen installs as its view; getContentView gives the screen's own layout under the toolbar.
 */
public class ToolbarHelper {

    private final AppCompatActivity activity;
    private final ViewGroup frame;
    private final ViewGroup contentContainer;
    private final Toolbar toolbar;
    private final TextView titleView;
    private final Button rightButton;
    private View contentView;
    private boolean titleCenter;
    private CharSequence title;
    private View.OnClickListener backListener;

    public ToolbarHelper(AppCompatActivity activity) {
        this.activity = activity;
        frame = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.toolbar_helper, null);
        toolbar = (Toolbar) frame.findViewById(R.id.toolbar_helper_toolbar);
        titleView = (TextView) frame.findViewById(R.id.toolbar_helper_title);
        rightButton = (Button) frame.findViewById(R.id.toolbar_helper_right);
        contentContainer = (ViewGroup) frame.findViewById(R.id.toolbar_helper_content);
        toolbar.setNavigationOnClickListener(v -> {
            if (backListener != null) {
                backListener.onClick(v);
            } else {
                this.activity.onBackPressed();
            }
        });
    }

    /**
     * Inflates the layout under the toolbar and returns the whole frame.
     */
    public View setContentView(int layoutRes) {
        contentContainer.removeAllViews();
        contentView = LayoutInflater.from(activity).inflate(layoutRes, contentContainer, false);
        contentContainer.addView(contentView);
        return frame;
    }

    /**
     * Puts the view under the toolbar and returns the whole frame.
     */
    public View setContentView(View view) {
        contentContainer.removeAllViews();
        contentView = view;
        if (view.getLayoutParams() == null) {
            contentContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            contentContainer.addView(view);
        }
        return frame;
    }

    /**
     * The screen's own layout, under the toolbar.
     */
    public View getContentView() {
        return contentView;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        showTitle();
    }

    public void setTitleCenterOfToolbar(boolean center) {
        titleCenter = center;
        showTitle();
    }

    /**
     * Shows or hides the back arrow; it calls the back listener, else the activity's back press.
     */
    public void setShowBackPress(boolean show) {
        if (show) {
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationContentDescription("返回");
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    public void setBackListner(View.OnClickListener listener) {
        backListener = listener;
    }

    /**
     * Shows the right button with the text and listener.
     */
    public void setRightButton(String text, View.OnClickListener listener) {
        rightButton.setText(text);
        rightButton.setOnClickListener(listener);
        rightButton.setVisibility(View.VISIBLE);
    }

    public void setRightBtnEnable(boolean enable) {
        rightButton.setEnabled(enable);
    }

    private void showTitle() {
        if (titleCenter) {
            toolbar.setTitle(null);
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
            toolbar.setTitle(title);
        }
    }
}
