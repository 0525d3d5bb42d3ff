/*
 * Shows the image named by the imgUrl extra through ImgLoader on a screen with no toolbar, and
 * closes when the image is tapped.
 */
package com.peltatix.crm;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.peltatix.crm.activity.BaseActivity;
import com.peltatix.crm.utils.ImgLoader;

/**
 * 名片大图：全屏显示 imgUrl 的图片，点击关闭。
 */
public class ZoomImg extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        hasToolbar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_img);
        initViews();
    }

    @Override
    public void initViews() {
        ImageView img = (ImageView) findViewById(R.id.zoom_img);
        ImgLoader.Display(img, getIntent().getStringExtra("imgUrl"));
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the image returns to the caller without setting a result.
                finish();
            }
        });
    }

    @Override
    public void initToolbar() {

    }

    @Override
    public void refresh() {

    }
}
