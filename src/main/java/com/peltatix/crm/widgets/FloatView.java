/*
 * An image view that moves its own window with the finger. The constructor fixes the size at 106
 * by 43 dp and keeps the window params so that dragging can update them. It must already be
 * attached through the same WindowManager, because updateViewLayout requires that. A release close
 * to the press point counts as a click. The click hides the popup through WindowUtils, sets
 * Constan.isYanshi and starts StartActivity from the current activity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.peltatix.crm.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.peltatix.crm.activity.StartActivity;
import com.peltatix.crm.utils.ActivityUtil;
import com.peltatix.crm.utils.Constan;
import com.peltatix.crm.utils.DeviceUtils;
import com.peltatix.crm.utils.WindowUtils;

public class FloatView extends ImageView {
	private WindowManager wm;
	private WindowManager.LayoutParams params;
	private float mTouchStartY;
	private float mTouchStartX;
	private Context appContext;
	private float x;
	private float y;
	private float onClickOldX;
	private float onClickOldY;
	private float onClickNewX;
	private float onClickNewY;

	private int floatX;
	private int floatY;

	public FloatView(Context context, WindowManager.LayoutParams params) {
		super(context);
		this.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.appContext = context.getApplicationContext();
		// The assignments inside this call also write the pixel sizes into params.width and
		// params.height, so the window and the view agree on size.
		setLayoutParams(new ViewGroup.LayoutParams(
				params.width = DeviceUtils.dp2Px(106),
				params.height = DeviceUtils.dp2Px(43)));
		wm = (WindowManager) appContext
				.getSystemService(Context.WINDOW_SERVICE);
		this.params = params;
		this.setOnClickListener(mClickListener);
	}

	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			WindowUtils.hidePopupWindow();
			Constan.isYanshi = 10012;
			Activity currentActivity = ActivityUtil.getAppManager()
					.currentActivity();
			Intent intent = new Intent(currentActivity, StartActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			currentActivity.startActivity(intent);
		}

	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getRawX();
		// y is shifted up by half the view's height before it is used as the window position.
		y = event.getRawY() - (getHeight() / 2);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// getX and getY are offsets inside the view. Subtracting them in updateViewPosition
			// keeps the touched spot under the finger.
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
			onClickOldX = event.getRawX();
			onClickOldY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			updateViewPosition();
			break;
		case MotionEvent.ACTION_UP:
			onClickNewX = event.getRawX();
			onClickNewY = event.getRawY();
			mTouchStartX = mTouchStartY = 0;
			// For example, a press at raw (100,200) and a release at (103,198) give deltas of 3
			// and 2, both under 5, so callOnClick fires. A move of 5 pixels or more on either axis
			// is treated as a drag.
			if (Math.abs(onClickNewX - onClickOldX) < 5
					&& Math.abs(onClickNewY - onClickOldY) < 5)
				this.callOnClick();
			break;
		}
		return false;
	}

	private void updateViewPosition() {
		params.x = (int) (x - mTouchStartX);
		params.y = (int) (y - mTouchStartY);
		wm.updateViewLayout(this, params);
	}

}
