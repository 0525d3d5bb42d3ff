/*
 * Loads, edits and saves the reminder for one follow-up record, identified by the "fo_id" intent
 * extra. onCreate reads the id, then initToolbar calls initViews, which wires the controls and
 * calls getCurrentReming to fill the checkbox, time and frequency from the server. The time text
 * and frequency text shown at that point are kept as baselines. On back, they are compared with
 * the current text, together with isModifyed, to decide whether to ask before leaving. Two bottom
 * popups edit the time (three wheels filled by initPwData) and the frequency (names read from an
 * asset XML file). The save button posts the checkbox state, the time text converted by
 * TimeUtil.getLong, and repeatId.
 */
package com.peltatix.crm.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.crm.FollowUpDetail;
import com.peltatix.crm.R;
import com.peltatix.crm.bean.DateModel;
import com.peltatix.crm.bean.FrequencyModel;
import com.peltatix.crm.service.XmlParserHandler;
import com.peltatix.crm.utils.StringUtils;
import com.peltatix.crm.utils.TimeUtil;
import com.peltatix.crm.utils.ToastUtil;
import com.peltatix.crm.wheel.widget.OnWheelChangedListener;
import com.peltatix.crm.wheel.widget.WheelView;
import com.peltatix.crm.wheel.widget.adapter.ArrayWheelAdapter;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.Call;

/**
 * 设置提醒
 */

public class SetRemind extends BaseActivity {

	private CheckBox checkBox;
	private LinearLayout layoutRemind;
	private RelativeLayout labelSetRemind, labelRepetitionFrequency;
	private TextView tvRemindTime, tvRepetitionFrequency;
	private Calendar calendar;
	/**
	 * Wheel labels, built only while still null, so the labels from the first popup opening are
	 * kept for the life of the activity.
	 */
	private String[] mdateDatas, mHourDatas, mMinuteDatas;
	private String[] mFrequencyDatas;
	/**
	 * Pieces of the current wheel selection, concatenated both for the popup preview and for the
	 * remind time text written on confirm.
	 */
	private String mCurrentYear = "", mCurrentDate = "", mCurrentHour = "", mCurrentMinute = "", mCurrentFrequency = "";
	/**
	 * Snapshot of the clock taken each time the time popup opens; month is made 1-based.
	 */
	private int year, month, day, week, hour, minute;
	private TextView tvCurrentSelectedDateTime;
	private ArrayList<DateModel> dateList;
	private ArrayList<DateModel> hourList;
	private ArrayList<DateModel> minuteList;
	private DateModel dateModel;
	/**
	 * Baselines from the last server load, left null when the server sent no time or an unmapped
	 * repeat value; the back handlers compare them with the trimmed view text.
	 */
	private String oldRemindTime = null;
	private String oldRemindRepeat = null;
	private PopupWindow popupWindow;

	/**
	 * When null, both loading and saving are skipped.
	 */
	private String fo_id;//id
	/**
	 * Position of the chosen frequency entry, sent as "repeat"; server values 0 to 4 are mapped
	 * back to labels in getCurrentReming.
	 */
	private int repeatId = 0;

	/**
	 * Flipped on every checkbox change, so checking and unchecking again returns it to false.
	 */
	private boolean isModifyed = false;//是否修改

	/**
	 * Optional; only the day wheel passes the selected date's fields to it.
	 */
	private OnChangeListener onChangeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_remind);
		// Read before initToolbar because initToolbar leads to initViews and then
		// getCurrentReming, which needs the id.
		fo_id = getIntent().getStringExtra("fo_id");
		initToolbar();
	}

	@Override
	public void initViews() {
		checkBox = (CheckBox) findViewById(R.id.chekBoxBtn);
		layoutRemind = (LinearLayout) findViewById(R.id.layout_remind);
		labelSetRemind = (RelativeLayout) findViewById(R.id.label_remind_time);
		labelRepetitionFrequency = (RelativeLayout) findViewById(R.id.label_repetition_frequency);
		tvRemindTime = (TextView) findViewById(R.id.tv_remind_time);
		tvRepetitionFrequency = (TextView) findViewById(R.id.tv_repetition_frequency);
		// The codes 10501 and 10502 choose which popup showPopWindow builds: remind time or
		// repetition frequency.
		labelSetRemind.setOnClickListener((view) -> {
			showPopWindow(10501);
		});
		labelRepetitionFrequency.setOnClickListener((view) -> {
			showPopWindow(10502);
		});
		checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
			isModifyed = !isModifyed;
			// INVISIBLE rather than GONE keeps the hidden reminder rows' space in the layout.
			if (isChecked) {
				layoutRemind.setVisibility(View.VISIBLE);
			} else {
				layoutRemind.setVisibility(View.INVISIBLE);
			}
		});
		// Runs after the checkbox listener is set, so the server result's setChecked calls fire
		// it; the callback resets isModifyed for that reason.
		getCurrentReming();
	}

	@Override
	public void initToolbar() {
		mToolbarHelper.setTitleCenterOfToolbar(true);
		mToolbarHelper.setTitle("设置提醒");
		mToolbarHelper.setShowBackPress(true);
		mToolbarHelper.setBackListner(backListner);
		mToolbarHelper.setRightButton("完成", saveBtnLisener);
		// Views are wired from here, so onCreate must set the content view before calling
		// initToolbar.
		initViews();
	}

	@Override
	public void refresh() {
	}

	private View.OnClickListener backListner = (v) -> {
		// Same test as onBackPressed: any checkbox change or any difference from the loaded
		// baselines opens the confirm dialog. Otherwise onBackPressed runs, repeats the test, and
		// falls through to the default back behaviour.
		if (isModifyed || !isEqual(oldRemindTime, tvRemindTime.getText().toString().trim()) || !isEqual(oldRemindRepeat, tvRepetitionFrequency.getText().toString().trim())) {
			Log.d("-----", isModifyed + "");
			showTipDialog();
		} else {
			onBackPressed();
		}
	};

	@Override
	public void onBackPressed() {
		if (isModifyed || !isEqual(oldRemindTime, tvRemindTime.getText().toString().trim()) || !isEqual(oldRemindRepeat, tvRepetitionFrequency.getText().toString().trim())) {
			Log.d("-----", isModifyed + "");
			showTipDialog();
		} else {
			super.onBackPressed();
		}
	}

	private View.OnClickListener saveBtnLisener = (v) -> {
		sendData();
	};

	/**
	 * 弹出PopupWindow
	 *
	 * @param what
	 */
	private void showPopWindow(int what) {
		// Builds the popup content for the given code, then a shared tail creates the PopupWindow,
		// dims the activity while it is shown and restores full opacity on dismiss.
		View popView = null;
		switch (what) {
			case 10501: {
				popView = getLayoutInflater().inflate(R.layout.popup_date_timer_picker, null);
				Button btnCancel = (Button) popView.findViewById(R.id.btn_cancel);
				Button btnConfirm = (Button) popView.findViewById(R.id.btn_confirm);
				tvCurrentSelectedDateTime = (TextView) popView.findViewById(R.id.tv_current_selected_date_time);
				WheelView mDatePickerView = (WheelView) popView.findViewById(R.id.tag_date_picker);
				WheelView mHourPickerView = (WheelView) popView.findViewById(R.id.tag_hour_picker);
				WheelView mMinutePickerView = (WheelView) popView.findViewById(R.id.tag_minute_picker);
				// Must run before the adapters are set: it fills the label arrays and resets the
				// selection strings and preview to the current time on every opening.
				initPwData();
				mDatePickerView.addChangingListener(onDaysChangedListener);
				mDatePickerView.setViewAdapter(new ArrayWheelAdapter<>(this, mdateDatas));

				mHourPickerView.addChangingListener(onHoursChangedListener);
				mHourPickerView.setViewAdapter(new ArrayWheelAdapter<>(this, mHourDatas));

				mMinutePickerView.addChangingListener(onMinsChangedListener);
				mMinutePickerView.setViewAdapter(new ArrayWheelAdapter<>(this, mMinuteDatas));

				btnCancel.setOnClickListener((v) -> {
					popupWindow.dismiss();
				});
				btnConfirm.setOnClickListener((v) -> {
					popupWindow.dismiss();
					// The year suffix and month suffix become slashes and the first day suffix is
					// dropped, giving year/month/day followed by the weekday with its surrounding
					// spaces and then HH:mm. sendData later hands this exact text to
					// TimeUtil.getLong.
					tvRemindTime.setText(mCurrentYear.replaceAll("年", "/") + mCurrentDate.replaceAll("月", "/").replaceFirst("日", "") + mCurrentHour + ":" + mCurrentMinute);
				});
			}
			break;
			case 10502: {
				popView = getLayoutInflater().inflate(R.layout.popup_company_information, null);
				WheelView mRepetitionFrequencyView = (WheelView) popView.findViewById(R.id.tag_company_pop);
				Button btnCancel = (Button) popView.findViewById(R.id.btn_cancel);
				Button btnConfirm = (Button) popView.findViewById(R.id.btn_confirm);
				// Reloads the names on each opening and resets mCurrentFrequency to the first
				// name. Confirming without scrolling therefore shows the first name and sets
				// repeatId to 0.
				initRepetitionFrequencyData();
				mRepetitionFrequencyView.setViewAdapter(new ArrayWheelAdapter<>(this, mFrequencyDatas));
				mRepetitionFrequencyView.addChangingListener((wheel, oldValue, newValue) -> {
					// Keeps the displayed name in step with the wheel's current item.
					mCurrentFrequency = mFrequencyDatas[wheel.getCurrentItem()];
				});

				btnCancel.setOnClickListener((v) -> {
					popupWindow.dismiss();
				});
				btnConfirm.setOnClickListener((v) -> {
					popupWindow.dismiss();
					tvRepetitionFrequency.setText(mCurrentFrequency);
					// The index, not the name, is what gets saved, so the position of each entry
					// in the asset file decides the number sent.
					repeatId = mRepetitionFrequencyView.getCurrentItem();
				});
			}
			break;
		}

		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Dims the whole activity window behind the popup; the dismiss listener below sets alpha
		// back to 1.0.
		params.alpha = 0.5f;


		getWindow().setAttributes(params);
		// Focusable plus a background drawable lets an outside touch or the back key dismiss the
		// popup, which triggers the alpha restore.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(() -> {
			WindowManager.LayoutParams param = getWindow().getAttributes();
			param.alpha = 1.0f;
			getWindow().setAttributes(param);
		});
		popupWindow.setAnimationStyle(R.style.popwindowStyle);
		// Shown at the bottom centre of the window, anchored on the view two_layout_xgj.
		popupWindow.showAtLocation((View) $(R.id.two_layout_xgj), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		popupWindow.update();
	}

	/**
	 * 初始化滚轮控件数据
	 */
	private void initPwData() {
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so it is shifted by one for display.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DATE);
		week = calendar.get(Calendar.DAY_OF_WEEK);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		//1、底部显示
		mCurrentYear = year + "年";
		// Two-digit month and day with their suffixes, then two spaces, the weekday name and two
		// more spaces; for example month 3, day 7 gives "03", month suffix, "07", day suffix, then
		// the spaced weekday.
		mCurrentDate = String.format("%02d", month) + "月" + String.format("%02d", day) + "日" + "  " + getDayOfWeekCN(week) + "  ";
		mCurrentHour = String.format("%02d", hour);
		mCurrentMinute = String.format("%02d", minute);
		tvCurrentSelectedDateTime.setText(mCurrentYear + mCurrentDate + mCurrentHour + ":" + mCurrentMinute);
		//2、三个list集合
		dateList = new ArrayList<>();
		hourList = new ArrayList<>();
		minuteList = new ArrayList<>();
		// 180 day entries with offsets 0 to 179, each given the starting weekday plus its offset;
		// DateModel.getMonthDayWeek produces the label for each.
		for (int i = 0; i < 180; i++) {
			dateModel = new DateModel(year, month, i, week + i);
			dateList.add(dateModel);
		}
		// 24 hour entries and 60 minute entries counting up from the current hour and minute;
		// DateModel produces their labels.
		for (int j = 0; j < 24; j++) {
			dateModel = new DateModel(hour + j, -1, true);
			hourList.add(dateModel);
		}
		for (int k = 0; k < 60; k++) {
			dateModel = new DateModel(-1, minute + k, false);
			minuteList.add(dateModel);
		}
		//3、滚轮显示的数组
		if (dateList.size() != 0 && (mdateDatas == null)) {
			mdateDatas = new String[dateList.size()];
			for (int i = 0; i < dateList.size(); i++) {
				dateModel = dateList.get(i);
				mdateDatas[i] = dateModel.getMonthDayWeek(dateList.get(i).getWeek());
			}
		}
		if (hourList.size() != 0 && (mHourDatas == null)) {
			mHourDatas = new String[hourList.size()];
			for (int j = 0; j < hourList.size(); j++) {
				dateModel = hourList.get(j);
				mHourDatas[j] = dateModel.getHourOfDay();
			}
		}
		if (minuteList.size() != 0 && (mMinuteDatas == null)) {
			mMinuteDatas = new String[minuteList.size()];
			for (int k = 0; k < minuteList.size(); k++) {
				dateModel = minuteList.get(k);
				mMinuteDatas[k] = dateModel.getCalendarMinute();
			}
		}
	}

	//XMl解析
	private void initRepetitionFrequencyData() {
		// SAX-parses the asset file with XmlParserHandler. Any failure is printed and swallowed,
		// and an empty or null result returns early; both leave mFrequencyDatas and
		// mCurrentFrequency as they were.
		AssetManager assets = this.getAssets();
		try {
			InputStream input = assets.open("frequency_data.xml");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();
			XmlParserHandler handler = new XmlParserHandler();
			parser.parse(input, handler);
			input.close();
			List<FrequencyModel> frequencyList = handler.getFrequencyList();
			if (frequencyList == null || frequencyList.isEmpty()) {
				return;
			}
			mCurrentFrequency = frequencyList.get(0).getName();
			mFrequencyDatas = new String[frequencyList.size()];
			for (int i = 0; i < frequencyList.size(); i++) {
				mFrequencyDatas[i] = frequencyList.get(i).getName();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	/**
	 * Callback receiving the year, month, day and week of the date chosen on the day wheel.
	 */
	public interface OnChangeListener {
		public void onChange(int year, int month, int day, int week);
	}

	/**
	 * 天监听器
	 */
	private OnWheelChangedListener onDaysChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			//1、底部显示
			calendar.set(Calendar.DAY_OF_MONTH, newValue + 1);
			// The year comes from dateList and the month/day/weekday text from mdateDatas at the
			// same position, so the two must stay the same length and order.
			mCurrentYear = dateList.get(wheel.getCurrentItem()).getYear() + "年";
			mCurrentDate = mdateDatas[wheel.getCurrentItem()];
			tvCurrentSelectedDateTime.setText(mCurrentYear + mCurrentDate + mCurrentHour + ":" + mCurrentMinute);
			//2、处理本身逻辑
			if (onChangeListener != null) {
				onChangeListener.onChange(dateList.get(wheel.getCurrentItem()).getYear(),
						dateList.get(wheel.getCurrentItem()).getMonth(),
						dateList.get(wheel.getCurrentItem()).getDay(),
						dateList.get(wheel.getCurrentItem()).getWeek());
			}
		}
	};
	/**
	 * 时监听器
	 */
	private OnWheelChangedListener onHoursChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			calendar.set(Calendar.HOUR_OF_DAY, newValue);
			// The hour suffix is stripped so mCurrentHour holds only the digits joined before the
			// colon.
			mCurrentHour = mHourDatas[wheel.getCurrentItem()].replaceAll("时", "");
			tvCurrentSelectedDateTime.setText(mCurrentYear + mCurrentDate + mCurrentHour + ":" + mCurrentMinute);
			if (onChangeListener != null) {
				hourList.get(wheel.getCurrentItem()).getHour();
			}
		}
	};
	/**
	 * 分监听器
	 */
	private OnWheelChangedListener onMinsChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			calendar.set(Calendar.MINUTE, newValue);
			// Same as the hour wheel: the minute suffix is stripped so only digits follow the
			// colon.
			mCurrentMinute = mMinuteDatas[wheel.getCurrentItem()].replaceAll("分", "");
			tvCurrentSelectedDateTime.setText(mCurrentYear + mCurrentDate + mCurrentHour + ":" + mCurrentMinute);
			if (onChangeListener != null) {
				minuteList.get(wheel.getCurrentItem()).getMinute();
			}
		}
	};

	/**
	 * Maps the Calendar weekday constants (SUNDAY through SATURDAY) to short Chinese weekday
	 * names; any other value returns null.
	 */
	public String getDayOfWeekCN(int day_of_week) {
		String result = null;
		switch (day_of_week) {
			case Calendar.SUNDAY:
				result = "周日";
				break;
			case Calendar.MONDAY:
				result = "周一";
				break;
			case Calendar.TUESDAY:
				result = "周二";
				break;
			case Calendar.WEDNESDAY:
				result = "周三";
				break;
			case Calendar.THURSDAY:
				result = "周四";
				break;
			case Calendar.FRIDAY:
				result = "周五";
				break;
			case Calendar.SATURDAY:
				result = "周六";
				break;
		}
		return result;
	}

	/**
	 * 获取当前值
	 */
	private void getCurrentReming() {
		// Without an id a toast is shown and nothing is requested, so the baselines stay null.
		if (fo_id == null) {
			ToastUtil.showToast(mContext, "fo_id为null");
			return;
		}
		OkHttpUtils.post().url("http://203.0.113.10/crm2/index.php/Home/Index/GetRemind").addParams("fo_id", fo_id).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				ToastUtil.showToast(mContext, "网络错误");
			}

			@Override
			public void onResponse(String response) {
				// Expects a JSON object whose "list" object carries is_remind, remind_time and
				// repeat; without "list" nothing on screen changes.
				JSONObject resultObj = JSON.parseObject(response);
				JSONObject obj = resultObj.getJSONObject("list");
				if (obj != null) {
					String isRmind = obj.getString("is_remind");
					String remind_time = obj.getString("remind_time");
					String repeat = obj.getString("repeat");
					// "1" turns the reminder on, while "0" and "2" both turn it off; any other
					// value leaves the checkbox as it was.
					if ("0".equals(isRmind)) {
						checkBox.setChecked(false);
						layoutRemind.setVisibility(View.INVISIBLE);
					}
					if ("1".equals(isRmind)) {
						checkBox.setChecked(true);
						layoutRemind.setVisibility(View.VISIBLE);
					}
					if ("2".equals(isRmind)) {
						checkBox.setChecked(false);
						layoutRemind.setVisibility(View.INVISIBLE);
					}
					// Undoes the flips caused by the setChecked calls above, so a fresh load
					// counts as unmodified.
					isModifyed = false;
					if (StringUtils.isValide(remind_time)) {
						tvRemindTime.setText(TimeUtil.getRemindTime(remind_time));
						// Stored trimmed because the back handlers compare against trimmed view
						// text.
						oldRemindTime = TimeUtil.getRemindTime(remind_time).trim();
					}
					if (StringUtils.isValide(repeat)) {
						repeatId = Integer.valueOf(repeat);
						// Values 0 to 4 get a label and a baseline. Any other number returns
						// before oldRemindRepeat is set, though repeatId keeps that number and
						// would be sent back on save.
						switch (repeatId) {
							case 0:
								tvRepetitionFrequency.setText("永不");
								break;
							case 1:
								tvRepetitionFrequency.setText("每天");
								break;
							case 2:
								tvRepetitionFrequency.setText("每周");
								break;
							case 3:
								tvRepetitionFrequency.setText("每月");
								break;
							case 4:
								tvRepetitionFrequency.setText("每两月");
								break;
							default:
								return;
						}
						oldRemindRepeat = tvRepetitionFrequency.getText().toString().trim();
					}
				}
			}
		});
	}

	/**
	 * 发送数据
	 */
	private void sendData() {
		// With no id the save button does nothing. When checked, the time, repeat and is_remind
		// "1" are sent; when unchecked, only is_remind "0" is sent.
		if (fo_id != null) {
			PostFormBuilder formBuilder = OkHttpUtils.post()
					.url("http://203.0.113.10/crm2/index.php/Home/Index/SetRemind")
					.addParams("fo_id", fo_id);
			if (checkBox.isChecked()) {
				String remind_time = TimeUtil.getLong(tvRemindTime.getText().toString());
				String repeat = String.valueOf(repeatId);
				formBuilder.addParams("is_remind", "1").addParams("remind_time", remind_time).addParams("repeat", repeat);
			} else {
				formBuilder.addParams("is_remind", "0");
			}
			formBuilder.build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
					ToastUtil.showToast(mContext, "网络错误");
				}

				@Override
				public void onResponse(String response) {
					JSONObject jsonResult = JSON.parseObject(response);
					ToastUtil.showToast(mContext, jsonResult.getString("msg") + "");
					// Status 1 opens FollowUpDetail for the same id with FLAG_ACTIVITY_CLEAR_TOP,
					// which reuses an existing instance in the task and clears the activities
					// above it. Either way this screen finishes after the server message is
					// toasted.
					if (jsonResult.getIntValue("status") == 1) {
						Intent intent = new Intent(SetRemind.this, FollowUpDetail.class);
						intent.putExtra("fo_id", fo_id);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else {
						finish();
					}
				}
			});
		}
	}

	private Dialog tipDialog = null;

	/**
	 * The dialog is built once on first use and reused afterwards.
	 */
	private void showTipDialog() {
		if (tipDialog != null) {
			tipDialog.show();
		} else {
			createTipDialog();
			tipDialog.show();
		}
	}

	private void createTipDialog() {
		if (tipDialog == null) {
			tipDialog = new Dialog(mContext, R.style.myDialog);
			View dialogLayout = getLayoutInflater().inflate(R.layout.delete_customer_dialog_layout, null);
			TextView tipContent = (TextView) dialogLayout.findViewById(R.id.tipContent);
			tipContent.setText("尚未保存，是否退出编辑?");
			Button deleteBtn = (Button) dialogLayout.findViewById(R.id.deleteBtnDialog);
			deleteBtn.setText("确定");
			Button cancelBtn = (Button) dialogLayout.findViewById(R.id.cancelBtnDialog);
			cancelBtn.setOnClickListener(v -> {
				tipDialog.dismiss();
			});

			deleteBtn.setOnClickListener(v -> {
				// Confirming leaves without saving; cancelling only closes the dialog.
				finish();
			});

			tipDialog.setContentView(dialogLayout);
			// Outside touches are ignored, so only the buttons or the back key close it.
			tipDialog.setCanceledOnTouchOutside(false);
		}
	}

	private boolean isEqual(String oldString, String newString) {
		// the old value stays null when the server sent no remind data
		return oldString == null ? newString == null : oldString.equals(newString);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume here and MobclickAgent.onPause below are paired, so the analytics
		// library can track time spent on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
