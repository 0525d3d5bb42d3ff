/*
 * Builds a customer search filter from tappable tags, a free-text name and an optional custom date
 * range, and hands it to SearchResult as a HashMap extra. Tags fall into four groups (tag1–6,
 * tag7–12, tag13–18, tag19–20). A tap goes through tagClickLisener, which resets the group's look
 * and calls setFocusBackground; that method uses setAllFalse and the per-tag flags so that at most
 * one tag per group is picked and a second tap unpicks it. Each group writes one searchCondition
 * field, and the start and end fields open a wheel date-picker popup whose confirm button writes
 * the chosen text back. On confirm, putSearchConditions turns all of this into map keys, then the
 * screen starts SearchResult and finishes.
 */
package com.peltatix.crm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatix.crm.R;
import com.peltatix.crm.bean.DateModel;
import com.peltatix.crm.utils.DeviceUtils;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.TimeUtil;
import com.peltatix.crm.wheel.widget.OnWheelChangedListener;
import com.peltatix.crm.wheel.widget.WheelView;
import com.peltatix.crm.wheel.widget.adapter.ArrayWheelAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 
 *@描述：搜索界面
 */
public class SearchActivity extends BaseActivity {
	private Button sureBtn;

	// 取消
	private TextView cancelBtn;

	// 返回搜索
	private LinearLayout backSearch;
	/**
	 * Its trimmed text becomes the "name" entry, and its watcher shows or hides backSearch.
	 */
	private EditText searchEdit;
	private TextView tag21;
	/**
	 * Its visibility is the only record of whether the custom date range is in use: tag21 toggles
	 * it and putSearchConditions reads it.
	 */
	private LinearLayout inputLayout;

	/**
	 * Tag views: 1–6 set searchCondition1, 7–12 set searchCondition2, 13–18 set searchCondition3,
	 * and 19–20 set searchCondition4.
	 */
	private TextView tag1, tag2, tag3, tag4, tag5, tag6, tag7, tag8, tag9,
			tag10, tag11, tag12, tag13, tag14, tag15, tag16, tag17, tag18,
			tag19, tag20;

	/**
	 * One flag per tag. setFocusBackground clears the other flags of a group before flipping the
	 * tapped one, so at most one flag per group is true.
	 */
	private boolean tag1Clicked = false, tag2Clicked = false,
			tag3Clicked = false, tag4Clicked = false, tag5Clicked = false,
			tag6Clicked = false, tag7Clicked = false, tag8Clicked = false,
			tag9Clicked = false, tag10Clicked = false, tag11Clicked = false,
			tag12Clicked = false, tag13Clicked = false, tag14Clicked = false,
			tag15Clicked = false, tag16Clicked = false, tag17Clicked = false,
			tag18Clicked = false, tag19Clicked = false, tag20Clicked = false;

	/**
	 * Set by tag1–6 to "1" through "6", or null when none is picked; sent as "tag_id".
	 */
	private String searchCondition1;// 级别
	/**
	 * Set by tag7–12 to TimeUtil.getTimeAtDaysAgo of 3, 7, 15, 30, 60 or 100 days; sent as
	 * "follow_time".
	 */
	private String searchCondition2;// 跟进
	/**
	 * Set by tag19 to "1" and tag20 to "2"; sent as "import_status".
	 */
	private String searchCondition4;// 导入状态

	/**
	 * Begin and end of the creation range. It is replaced by the array that a tag13–18 TimeUtil
	 * call returns, set to null on unpick, and filled by getTimeSelf from the custom fields.
	 * Elements 0 and 1 become create_begin_time and create_end_time.
	 */
	private String[] searchCondition3 = new String[2];// 创建时长

	/**
	 * Filled only by putSearchConditions and sent whole as the "searchConditions" extra; keys are
	 * added to it, never removed.
	 */
	private HashMap<String, String> searchConditions = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		hasToolbar = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		// initViews needs the layout set just above, since every view it looks up comes from
		// activity_search.
		initViews();
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initViews() {

		// Gives the statusbar view the device's status bar height, because this screen runs
		// without a toolbar.
		findViewById(R.id.statusbar).setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, DeviceUtils.getStatusBarHeight(this)));

		backSearch = (LinearLayout) findViewById(R.id.backSearch);
		searchEdit = (EditText) findViewById(R.id.searEdit);
		searchEdit.addTextChangedListener(editWatcher);
		// 确定按钮
		sureBtn = (Button) findViewById(R.id.sureSearch);
		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The map must be filled before it goes into the Intent. finish() afterwards
				// removes this screen, so going back from the results does not return here.
				putSearchConditions();
				Intent intent = new Intent(SearchActivity.this, SearchResult.class);
				intent.putExtra("searchConditions", searchConditions);
				startActivity(intent);
				finish();
			}
		});

		// 取消按钮
		cancelBtn = (TextView) findViewById(R.id.right_button);
		cancelBtn.setOnClickListener(cancelBtnLisener);

		// 开始结束时间
		tvStartTime = (TextView) findViewById(R.id.startTime);
		tvEndTime = (TextView) findViewById(R.id.endTime);

		// 自定义整个容器
		tag21 = (TextView) findViewById(R.id.search_tag21);
		// tag21 does not use tagClickLisener; inputSelfLisener shows or hides inputLayout instead.
		tag21.setOnClickListener(inputSelfLisener);

		inputLayout = (LinearLayout) findViewById(R.id.inputLayout);

		// 级别
		tag1 = (TextView) findViewById(R.id.search_tag1);
		tag2 = (TextView) findViewById(R.id.search_tag2);
		tag3 = (TextView) findViewById(R.id.search_tag3);
		tag4 = (TextView) findViewById(R.id.search_tag4);
		tag5 = (TextView) findViewById(R.id.search_tag5);
		tag6 = (TextView) findViewById(R.id.search_tag6);
		// 跟进
		tag7 = (TextView) findViewById(R.id.search_tag7);
		tag8 = (TextView) findViewById(R.id.search_tag8);
		tag9 = (TextView) findViewById(R.id.search_tag9);
		tag10 = (TextView) findViewById(R.id.search_tag10);
		tag11 = (TextView) findViewById(R.id.search_tag11);
		tag12 = (TextView) findViewById(R.id.search_tag12);
		// 创建时长
		tag13 = (TextView) findViewById(R.id.search_tag13);
		tag14 = (TextView) findViewById(R.id.search_tag14);
		tag15 = (TextView) findViewById(R.id.search_tag15);
		tag16 = (TextView) findViewById(R.id.search_tag16);
		tag17 = (TextView) findViewById(R.id.search_tag17);
		tag18 = (TextView) findViewById(R.id.search_tag18);
		// 导入状态
		tag19 = (TextView) findViewById(R.id.search_tag19);
		tag20 = (TextView) findViewById(R.id.search_tag20);

		tag1.setOnClickListener(tagClickLisener);
		tag2.setOnClickListener(tagClickLisener);
		tag3.setOnClickListener(tagClickLisener);
		tag4.setOnClickListener(tagClickLisener);
		tag5.setOnClickListener(tagClickLisener);
		tag6.setOnClickListener(tagClickLisener);
		tag7.setOnClickListener(tagClickLisener);
		tag8.setOnClickListener(tagClickLisener);
		tag9.setOnClickListener(tagClickLisener);
		tag10.setOnClickListener(tagClickLisener);
		tag11.setOnClickListener(tagClickLisener);
		tag12.setOnClickListener(tagClickLisener);

		tag13.setOnClickListener(tagClickLisener);
		tag14.setOnClickListener(tagClickLisener);
		tag15.setOnClickListener(tagClickLisener);
		tag16.setOnClickListener(tagClickLisener);
		tag17.setOnClickListener(tagClickLisener);
		tag18.setOnClickListener(tagClickLisener);
		tag19.setOnClickListener(tagClickLisener);
		tag20.setOnClickListener(tagClickLisener);
		// The start and end fields share tagClickLisener, which opens the date picker with 10601
		// or 10602 so the confirm button knows which field to fill.
		tvStartTime.setOnClickListener(tagClickLisener);
		tvEndTime.setOnClickListener(tagClickLisener);

	}

	@Override
	public void initToolbar() {

	}

	/**
	 * 设置字体颜色和背景为焦点
	 *
	 * @param v
	 */
	private void setFocusBackground(TextView v) {
		// Only tag21 uses this one-argument form. Group tags use the two-argument form, which also
		// updates the selection flags and conditions.
		v.setBackgroundResource(R.drawable.kuang_blue);
		v.setTextColor(Color.parseColor("#ffffff"));

	}

	/**
	 * 设为false, 父级position代表那一级 exceptPosition代表不重置的子级
	 *
	 * @param position
	 * @param exceptPosition
	 */
	private void setAllFalse(int position, int exceptPosition) {
		// Clears the flags of one group: 1 covers tag1–6, 2 covers tag7–12, 3 covers tag13–18 and
		// 4 covers tag19–20. exceptPosition is a tag number, not an index within the group, so
		// setAllFalse(3, 0) clears all six; any other position does nothing.
		switch (position) {
		case 1:
			if (exceptPosition != 1) {
				tag1Clicked = false;
			}
			if (exceptPosition != 2) {
				tag2Clicked = false;
			}
			if (exceptPosition != 3) {
				tag3Clicked = false;
			}
			if (exceptPosition != 4) {
				tag4Clicked = false;
			}
			if (exceptPosition != 5) {
				tag5Clicked = false;
			}
			if (exceptPosition != 6) {
				tag6Clicked = false;
			}

			break;
		case 2:

			if (exceptPosition != 7) {
				tag7Clicked = false;
			}
			if (exceptPosition != 8) {
				tag8Clicked = false;
			}
			if (exceptPosition != 9) {
				tag9Clicked = false;
			}
			if (exceptPosition != 10) {
				tag10Clicked = false;
			}
			if (exceptPosition != 11) {
				tag11Clicked = false;
			}
			if (exceptPosition != 12) {
				tag12Clicked = false;
			}

			break;
		case 3:
			if (exceptPosition != 13) {
				tag13Clicked = false;
			}
			if (exceptPosition != 14) {
				tag14Clicked = false;
			}
			if (exceptPosition != 15) {
				tag15Clicked = false;
			}
			if (exceptPosition != 16) {
				tag16Clicked = false;
			}
			if (exceptPosition != 17) {
				tag17Clicked = false;
			}
			if (exceptPosition != 18) {
				tag18Clicked = false;
			}

			break;
		case 4:
			if (exceptPosition != 19) {
				tag19Clicked = false;
			}
			if (exceptPosition != 20) {
				tag20Clicked = false;
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 设置子控件背景
	 *
	 * @param v
	 * @param parentPosition
	 */
	private void setFocusBackground(TextView v, int parentPosition) {
		// Highlights first, then undoes the highlight below when the tapped tag was already
		// picked, so the net effect is a toggle. Example: tapping tag2 with no level picked clears
		// the others, sets searchCondition1 = "2" and tag2Clicked = true, and tag2 stays blue.
		// Tapping tag2 again finds the flag true, so it sets searchCondition1 = null, turns tag2
		// white and sets the flag to false.
		v.setBackgroundResource(R.drawable.kuang_blue);

		v.setTextColor(Color.parseColor("#ffffff"));

		int id = v.getId();

		switch (parentPosition) {
		case 1:
			switch (id) {
			case R.id.search_tag1:
				// Clears the other five flags but keeps tag1's own flag, which decides below
				// between pick and unpick.
				setAllFalse(1, 1);
				if (tag1Clicked) {
					searchCondition1 = null;
					setDefaultBackgroud(tag1);
				} else {
					searchCondition1 = "1";
				}
				tag1Clicked = !tag1Clicked;

				break;
			case R.id.search_tag2:
				setAllFalse(1, 2);
				if (tag2Clicked) {

					searchCondition1 = null;
					setDefaultBackgroud(tag2);
				} else {
					searchCondition1 = "2";
				}
				tag2Clicked = !tag2Clicked;

				break;
			case R.id.search_tag3:
				setAllFalse(1, 3);

				if (tag3Clicked) {
					searchCondition1 = null;
					setDefaultBackgroud(tag3);
				} else {
					searchCondition1 = "3";
				}
				tag3Clicked = !tag3Clicked;
				break;
			case R.id.search_tag4:
				setAllFalse(1, 4);
				if (tag4Clicked) {

					searchCondition1 = null;
					setDefaultBackgroud(tag4);
				} else {
					searchCondition1 = "4";
				}
				tag4Clicked = !tag4Clicked;

				break;
			case R.id.search_tag5:
				setAllFalse(1, 5);
				if (tag5Clicked) {

					searchCondition1 = null;
					setDefaultBackgroud(tag5);
				} else {
					searchCondition1 = "5";
				}
				tag5Clicked = !tag5Clicked;

				break;
			case R.id.search_tag6:
				setAllFalse(1, 6);
				if (tag6Clicked) {

					searchCondition1 = null;
					setDefaultBackgroud(tag6);
				} else {
					searchCondition1 = "6";
				}
				tag6Clicked = !tag6Clicked;

				break;

			default:
				break;
			}

			break;

		case 2:
			switch (id) {
			case R.id.search_tag7:
				setAllFalse(2, 7);
				if (tag7Clicked) {

					searchCondition2 = null;
					setDefaultBackgroud(tag7);
				} else {
					// Only the day count differs among tag7–12; whatever TimeUtil returns is
					// stored unchanged.
					searchCondition2 = TimeUtil.getTimeAtDaysAgo(3);
				}
				tag7Clicked = !tag7Clicked;
				break;
			case R.id.search_tag8:
				setAllFalse(2, 8);
				if (tag8Clicked) {

					searchCondition2 = null;
					setDefaultBackgroud(tag8);
				} else {
					searchCondition2 = TimeUtil.getTimeAtDaysAgo(7);
				}
				tag8Clicked = !tag8Clicked;
				break;
			case R.id.search_tag9:
				setAllFalse(2, 9);
				if (tag9Clicked) {

					searchCondition2 = null;
					setDefaultBackgroud(tag9);
				} else {
					searchCondition2 = TimeUtil.getTimeAtDaysAgo(15);
				}
				tag9Clicked = !tag9Clicked;
				break;
			case R.id.search_tag10:
				setAllFalse(2, 10);
				if (tag10Clicked) {

					searchCondition2 = null;
					setDefaultBackgroud(tag10);
				} else {
					searchCondition2 = TimeUtil.getTimeAtDaysAgo(30);
				}
				tag10Clicked = !tag10Clicked;
				break;
			case R.id.search_tag11:
				setAllFalse(2, 11);
				if (tag11Clicked) {

					searchCondition2 = null;
					setDefaultBackgroud(tag11);
				} else {
					searchCondition2 = TimeUtil.getTimeAtDaysAgo(60);
				}
				tag11Clicked = !tag11Clicked;
				break;
			case R.id.search_tag12:
				setAllFalse(2, 12);
				if (tag12Clicked) {

					searchCondition2 = null;
					setDefaultBackgroud(tag12);
				} else {
					searchCondition2 = TimeUtil.getTimeAtDaysAgo(100);
				}
				tag12Clicked = !tag12Clicked;
				break;

			default:
				break;
			}

			break;
		case 3:
			switch (id) {
			case R.id.search_tag13:
				setAllFalse(3, 13);
				if (tag13Clicked) {

					// Unpicking sets the whole array to null, and both getTimeSelf and
					// putSearchConditions check for that.
					searchCondition3 = null;
					setDefaultBackgroud(tag13);
				} else {
					// These TimeUtil calls return a String[], which replaces searchCondition3
					// rather than being copied into it.
					searchCondition3 = TimeUtil.getToday();
				}
				tag13Clicked = !tag13Clicked;
				break;
			case R.id.search_tag14:
				setAllFalse(3, 14);
				if (tag14Clicked) {

					searchCondition3 = null;
					setDefaultBackgroud(tag14);
				} else {
					searchCondition3 = TimeUtil.getYestarday();
				}
				tag14Clicked = !tag14Clicked;
				break;
			case R.id.search_tag15:
				setAllFalse(3, 15);
				if (tag15Clicked) {

					searchCondition3 = null;
					setDefaultBackgroud(tag15);
				} else {
					searchCondition3 = TimeUtil.geToWeek();
				}
				tag15Clicked = !tag15Clicked;
				break;
			case R.id.search_tag16:
				setAllFalse(3, 16);
				if (tag16Clicked) {
					searchCondition3 = null;
					setDefaultBackgroud(tag16);
				} else {
					searchCondition3 = TimeUtil.geYestarWeek();

				}
				tag16Clicked = !tag16Clicked;
				break;
			case R.id.search_tag17:
				setAllFalse(3, 17);
				if (tag17Clicked) {

					searchCondition3 = null;
					setDefaultBackgroud(tag17);
				} else {
					searchCondition3 = TimeUtil.geToMonth();

				}
				tag17Clicked = !tag17Clicked;
				break;
			case R.id.search_tag18:
				setAllFalse(3, 18);
				if (tag18Clicked) {

					searchCondition3 = null;
					setDefaultBackgroud(tag18);
				} else {
					searchCondition3 = TimeUtil.geYestarMonth();

				}
				tag18Clicked = !tag18Clicked;
				break;

			default:
				break;
			}

			break;

		case 4:
			switch (id) {
			case R.id.search_tag19:
				setAllFalse(4, 19);
				if (tag19Clicked) {
					searchCondition4 = null;
					setDefaultBackgroud(tag19);
				} else {
					searchCondition4 = "1";
				}
				tag19Clicked = !tag19Clicked;
				break;
			case R.id.search_tag20:
				setAllFalse(4, 20);
				if (tag20Clicked) {
					searchCondition4 = null;
					setDefaultBackgroud(tag20);
				} else {
					searchCondition4 = "2";
				}
				tag20Clicked = !tag20Clicked;
				break;

			default:
				break;
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 设置控件背景颜色
	 *
	 * @param v
	 */
	private void setDefaultBackgroud(TextView v) {
		// Reverses setFocusBackground: white frame and the black_text color.
		v.setBackgroundResource(R.drawable.kuang_white);
		v.setTextColor(getResources().getColor(R.color.black_text));
	}

	/**
	 * 设置tag的子控件颜色值
	 *
	 * @param parentPosition
	 */
	private void setAllTextToDefault(int parentPosition) {
		// Resets only the looks. The flags and conditions stay as they are, because
		// setFocusBackground decides them next.
		switch (parentPosition) {
		case 1:
			setDefaultBackgroud(tag1);
			setDefaultBackgroud(tag2);
			setDefaultBackgroud(tag3);
			setDefaultBackgroud(tag4);
			setDefaultBackgroud(tag5);
			setDefaultBackgroud(tag6);
			break;
		case 2:
			setDefaultBackgroud(tag7);
			setDefaultBackgroud(tag8);
			setDefaultBackgroud(tag9);
			setDefaultBackgroud(tag10);
			setDefaultBackgroud(tag11);
			setDefaultBackgroud(tag12);
			break;
		case 3:
			setDefaultBackgroud(tag13);
			setDefaultBackgroud(tag14);
			setDefaultBackgroud(tag15);
			setDefaultBackgroud(tag16);
			setDefaultBackgroud(tag17);
			setDefaultBackgroud(tag18);
			break;
		case 4:
			setDefaultBackgroud(tag19);
			setDefaultBackgroud(tag20);
			break;
		default:
			break;
		}
	}

	// ===========================================================
	// 匿名单体
	// ===========================================================

	// 取消 点击事件
	private View.OnClickListener cancelBtnLisener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Leaves without starting SearchResult, so nothing picked here is kept.
			finish();

		}
	};

	private View.OnClickListener inputSelfLisener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (inputLayout.getVisibility() == View.GONE) {

				inputLayout.setVisibility(View.VISIBLE);
				// Opening the custom input drops the picked creation-time tag: its highlight, its
				// flag and its range, so a later tap on that tag picks it again.
				setAllTextToDefault(3);
				setAllFalse(3, 0);
				searchCondition3 = null;

				setFocusBackground(tag21);

			} else {
				// Closing only hides the fields and removes tag21's highlight. The chosen start
				// and end texts stay in their fields and count again if the layout is reopened.
				inputLayout.setVisibility(View.GONE);
				setDefaultBackgroud(tag21);
			}

		}
	};
	// 标签点击事件
	private View.OnClickListener tagClickLisener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {
			case R.id.search_tag1:
			case R.id.search_tag2:

			case R.id.search_tag3:

			case R.id.search_tag4:

			case R.id.search_tag5:

			case R.id.search_tag6:

				setAllTextToDefault(1);
				setFocusBackground((TextView) v, 1);

				break;
			case R.id.search_tag7:

			case R.id.search_tag8:

			case R.id.search_tag9:

			case R.id.search_tag10:

			case R.id.search_tag11:

			case R.id.search_tag12:

				setAllTextToDefault(2);
				setFocusBackground((TextView) v, 2);
				break;
			case R.id.search_tag13:

			case R.id.search_tag14:

			case R.id.search_tag15:

			case R.id.search_tag16:

			case R.id.search_tag17:

			case R.id.search_tag18:

				// Picking a preset range removes tag21's highlight but leaves inputLayout as it
				// is. If the layout is still visible at confirm time, getTimeSelf's custom range
				// replaces this tag's range.
				setDefaultBackgroud(tag21);
				setAllTextToDefault(3);
				setFocusBackground((TextView) v, 3);

				break;
			case R.id.startTime:
				// 10601 and 10602 are only tokens, compared in the confirm handler of
				// showPopupWindow.
				showPopupWindow(10601);
				break;
			case R.id.endTime:
				showPopupWindow(10602);
				break;

			case R.id.search_tag19:

			case R.id.search_tag20:

				setAllTextToDefault(4);
				setFocusBackground((TextView) v, 4);

			default:
				break;
			}
		}
	};

	private TextWatcher editWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// INVISIBLE, rather than GONE, keeps backSearch's space in the layout.
			if (s.length() > 0) {
				backSearch.setVisibility(View.INVISIBLE);
			} else {
				backSearch.setVisibility(View.VISIBLE);
			}

		}
	};
	/**
	 * A new popup is built on each opening, and any one already showing is dismissed first.
	 */
	private PopupWindow popupWindow;
	private TextView tvCurrentSelectedDate;
	private TextView tvStartTime;
	private TextView tvEndTime;
	private SetRemind.OnChangeListener onChangeListener;
	private int year;
	private int month;
	private int day;
	private int week;
	private Calendar calendar;

	/**
	 * mCurrentDate holds the text that confirm copies into the start or end field. initPopData
	 * sets it to today, and the wheel listener replaces it with the picked entry.
	 */
	private String mCurrentYear = "";
	private String mCurrentDate = "";

	/**
	 * 日期改变时,更新当前选中的日期
	 */
	private OnWheelChangedListener onDaysChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			calendar.set(Calendar.DAY_OF_MONTH, newValue + 1);

			// Reads the wheel's current item rather than newValue and uses it to index mdateDatas,
			// whose 730 entries match the adapter's items one to one.
			mCurrentDate = mdateDatas[wheel.getCurrentItem()];

			tvCurrentSelectedDate.setText(mCurrentDate);

			if (onChangeListener != null)
				onChangeListener
						.onChange(dateList.get(wheel.getCurrentItem()).getYear(),
								dateList.get(wheel.getCurrentItem()).getMonth(),
								dateList.get(wheel.getCurrentItem()).getDay(),
								dateList.get(wheel.getCurrentItem()).getWeek());
		}
	};

	private ArrayList<DateModel> dateList;
	private DateModel dateModel;
	/**
	 * 730 date strings, allocated once and refilled by initPopData on each opening; index i+365
	 * holds TimeUtil.getTimeAtDays(i).
	 */
	private String[] mdateDatas;

	/***
	 * 弹出日历界面
	 */
	private void showPopupWindow(final int what) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		View view = getLayoutInflater().inflate(R.layout.popup_date_picker, null);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);// 取消
		Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);// 确定
		WheelView mDatePickerView = (WheelView) view.findViewById(R.id.tag_date_picker);// 时间

		// This view must be found before initPopData runs, because initPopData writes today's text
		// into it.
		tvCurrentSelectedDate = (TextView) view
				.findViewById(R.id.tv_current_selected_date);// 当前选定时间
		// 设置日期时间
		initPopData();

		mDatePickerView.addChangingListener(onDaysChangedListener);

		// The adapter is built after initPopData so that it sees the filled mdateDatas.
		mDatePickerView.setViewAdapter(new ArrayWheelAdapter<String>(this, mdateDatas));

		// Index 365 holds offset 0, so the wheel opens in the middle with 365 entries before it
		// and 364 after.
		mDatePickerView.setCurrentItem(365);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Writes whatever mCurrentDate holds at that moment: today's text if the wheel
				// never reported a change, otherwise the picked entry.
				if (what == 10601) {
					tvStartTime.setText(mCurrentDate);
				} else if (what == 10602) {
					tvEndTime.setText(mCurrentDate);

				}

			}
		});
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Dims the activity window to half opacity while the popup is up. The dismiss listener
		// sets it back to 1, which covers cancel, confirm and outside taps alike.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable, together with focusable and outside-touchable, lets a touch
		// outside the popup or Back close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
		popupWindow.setAnimationStyle(R.style.popwindowStyle);
		// Anchored at the bottom of the layout_search view, centered horizontally.
		popupWindow.showAtLocation((View) $(R.id.layout_search), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		popupWindow.update();
	}

	/**
	 * 初始化日历选择界面信息
	 */
	private void initPopData() {
		// A fresh Calendar on each opening, so today is read anew every time.
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the +1. With month 3 and day 7, the format calls
		// give "03" and "07".
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		week = calendar.get(Calendar.DAY_OF_WEEK);
		mCurrentDate = year + "年" + String.format("%02d", month) + "月"
				+ String.format("%02d", day) + "日  " + getDayOfWeekCN(week) + "  ";

		tvCurrentSelectedDate.setText(mCurrentDate);

		dateList = new ArrayList<DateModel>();

		if (mdateDatas == null) {
			mdateDatas = new String[365 * 2];
		}
		// i runs from -365 to 364: i = -365 fills index 0, i = 0 fills index 365, and i = 364
		// fills index 729.
		for (int i = -365; i < 365; i++) {
			mdateDatas[i + 365] = TimeUtil.getTimeAtDays(i);
		}

	}

	/**
	 * Maps Calendar's SUNDAY to SATURDAY constants to Chinese weekday names; any other value gives
	 * null.
	 */
	public String getDayOfWeekCN(int day_of_week) {
		String result = null;
		switch (day_of_week) {
		case Calendar.SUNDAY:
			result = "星期日";
			break;
		case Calendar.MONDAY:
			result = "星期一";
			break;
		case Calendar.TUESDAY:
			result = "星期二";
			break;
		case Calendar.WEDNESDAY:
			result = "星期三";
			break;
		case Calendar.THURSDAY:
			result = "星期四";
			break;
		case Calendar.FRIDAY:
			result = "星期五";
			break;
		case Calendar.SATURDAY:
			result = "星期六";
			break;

		default:
			break;
		}

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen to the Umeng analytics agent, and onPause makes the matching call.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void refresh() {

	}

	/**
	 * Returns false and leaves searchCondition3 untouched when either field's text fails
	 * StringUtils.isValide. Otherwise it overwrites both elements with TimeUtil.getLong of the
	 * field text plus "0000".
	 */
	private boolean getTimeSelf() {
		boolean b = true;
		String startTime = tvStartTime.getText().toString().trim();
		String endTime = tvEndTime.getText().toString().trim();
		if (!StringUtils.isValide(startTime)
				|| !StringUtils.isValide(endTime)) {
			b = false;
		} else {
			// 取消选中创建时长标签后数组为null
			if (searchCondition3 == null) {
				searchCondition3 = new String[2];
			}
			searchCondition3[0] = TimeUtil.getLong(startTime + "0000");
			searchCondition3[1] = TimeUtil.getLong(endTime + "0000");
		}

		return b;
	}

	private void putSearchConditions() {
		// Only while the custom input is open, and first, so a filled-in custom range replaces any
		// preset range in searchCondition3. If either date is empty it returns false, and whatever
		// searchCondition3 already holds is used. The return value is ignored here.
		if (inputLayout.getVisibility() == View.VISIBLE) {
			getTimeSelf();
		}
		// 级别
		if (StringUtils.isValide(searchCondition1)) {
			searchConditions.put("tag_id", searchCondition1);
		}
		// 跟进
		if (StringUtils.isValide(searchCondition2)) {
			searchConditions.put("follow_time", searchCondition2);
		}

		// 导入状态
		if (StringUtils.isValide(searchCondition4)) {
			searchConditions.put("import_status", searchCondition4);
		}

		// The starting array is non-null with two null elements, so if no range was ever picked,
		// both create keys are still put with null values. After an unpick with no custom range,
		// the array is null and both keys are skipped.
		if (searchCondition3 != null && searchCondition3.length >0) {
			searchConditions.put("create_begin_time", searchCondition3[0]);
			searchConditions.put("create_end_time", searchCondition3[1]);
		}

		// The text is read and trimmed twice, so the stored value equals the one just checked.
		if (StringUtils.isValide(searchEdit.getText().toString().trim())) {
			searchConditions.put("name", searchEdit.getText().toString().trim());
		}

	}

}
