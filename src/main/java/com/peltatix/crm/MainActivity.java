/*
 * Hosts the app's main screen: four tab fragments stacked in one container, a bottom tab bar that
 * hides and shows them, and a full-screen popup of add actions. onCreate sets up push, starts the
 * background senders, registers two broadcast receivers and caches the stored uuid. It then builds
 * or restores the fragments before wiring the views. The static lastPosition holds the visible tab
 * index, which doubles as an index into fragmentTag, and each tab click reads and then updates it.
 * onDestroy tears down both receivers, the alias retry handler and one of the services.
 */
package com.peltatix.crm;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.databinding.ObservableInt;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.peltatix.crm.activity.AddCustomer;
import com.peltatix.crm.activity.AddCustomerFromAddressBook;
import com.peltatix.crm.activity.BaseActivity;
import com.peltatix.crm.activity.EditGenJIn;
import com.peltatix.crm.fragment.CallRecordsFragment;
import com.peltatix.crm.fragment.ContactFragment;
import com.peltatix.crm.fragment.CustomerFragment;
import com.peltatix.crm.fragment.MineFragment;
import com.peltatix.crm.fragment.PlusSignFragment;
import com.peltatix.crm.fragment.RemindFragment;
import com.peltatix.crm.service.SendCallRecordsService;
import com.peltatix.crm.service.SendContactService;
import com.peltatix.crm.utils.ActivityUtil;
import com.peltatix.crm.utils.CrmApplication;
import com.peltatix.crm.utils.FileUtil;
import com.peltatix.crm.utils.ToastUtil;
import com.peltatix.crm.utils.WindowUtils;
import com.peltatix.crm.utils.jpush.ExampleUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Set;

public class MainActivity extends BaseActivity {
    /**
     * Intent extra keys; MessageReceiver reads the message and extras values stored under
     * KEY_MESSAGE and KEY_EXTRAS.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    private static final String TAG = "MainActivity";
    /**
     * Public and static, so it can be checked without a reference to this activity; true only
     * between onResume and onPause.
     */
    public static boolean isForeground = false;
    private MessageReceiver mMessageReceiver;
    /**
     * Only broadcasts with this action reach MessageReceiver, filtered both by the IntentFilter
     * and by the check in onReceive.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    /**
     * Array index equals tab position: 0 contact, 1 customer, 2 remind, 3 mine, 4 plus sign;
     * TabClickListener and lastPosition index into it.
     */
    public static final String[] fragmentTag = {"contactFragment", "customerFragment", "remindFragment",
            "mineFragment", "plusSignFragment"};
    public static FragmentManager fragmentManager = null;
    /**
     * Static, so it outlives any one activity instance; onCreate resets it to 0 to match the
     * contact fragment being shown.
     */
    public static ObservableInt lastPosition = new ObservableInt(0);
    /**
     * Written by changeIcon with the last highlighted tab, separate from lastPosition, which
     * tracks the shown fragment.
     */
    public static int oldPosition = 0;

    MineFragment mineFragment;
    private android.widget.PopupWindow newPopupWindow;
    private AppCompatTextView tvCall;
    private FrameLayout jia_home;
    private FrameLayout blurred_view;
    private RedTipCircle receiveRedCircle;


    ContactFragment contactFragment;
    CustomerFragment customerFragment;
    RemindFragment remindFragment;
    PlusSignFragment plusSignFragment;    // 目前没有用到
    CallRecordsFragment callRecordsFragment;

    LinearLayout tabLayout;

    private String uuid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set when the base class's
        // onCreate runs.
        hasToolbar = false;
        super.onCreate(savedInstanceState);
        //推送-----------------------------------
        // 设置开启日志,发布时请关闭日志
        JPushInterface.setDebugMode(true);
        // 初始化 JPush
        JPushInterface.init(this);

        // Push may have been stopped earlier; resuming here lets messages arrive again whenever
        // this screen is created.
        if (JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.resumePush(getApplicationContext());
        }

        // Cleared before the layout is set; setFull later toggles the same flag while the add
        // popup is open.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // 开启服务，发送未能发送的数据
        getApplicationContext().startService(new Intent(getApplicationContext(), SendCallRecordsService.class));
        getApplicationContext().startService(new Intent(getApplicationContext(), SendContactService.class));

        //for receive customer defined message
        registerMessageReceiver();

        // 用来刷新“提醒”本地红点的广播
        registRedTipBroadcast();

        // 获取 uuid 给 application 缓存
        SharedPreferences sharedPreferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        // Falls back to an empty string when no uuid is stored; the cached value is later used as
        // the push alias by setAliasAndTags.
        uuid = sharedPreferences.getString("uuid", "");
        CrmApplication.setUuid(uuid);

        // 清理通话録音
        String path_lysz = FileUtil.getAppCache(this, "voice");
        FileUtil.clearFileWithPath(path_lysz);

        // 设置 Fragment
        fragmentManager = getSupportFragmentManager();
        // Reset because the static field still holds the previous instance's tab, while both
        // branches below show the contact fragment.
        lastPosition.set(0);
        // A null bundle means a fresh start, so fragments are created and added; otherwise the
        // fragment manager has already restored them and they are looked up by tag.
        if (savedInstanceState == null) {
            /**
             * fragment 初始化
             */
            contactFragment = ContactFragment.getInstance();
            customerFragment = CustomerFragment.getInstance();
            remindFragment = RemindFragment.getInstance();
            mineFragment = MineFragment.getInstance();
            plusSignFragment = PlusSignFragment.getInstance();


            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Each null check keeps a tag from being added twice to the same container.
            if (fragmentManager.findFragmentByTag(fragmentTag[0]) == null) {
                fragmentTransaction.add(R.id.content, contactFragment, fragmentTag[0]);
            }
            if (fragmentManager.findFragmentByTag(fragmentTag[1]) == null) {

                fragmentTransaction.add(R.id.content, customerFragment, fragmentTag[1]);
            }
            if (fragmentManager.findFragmentByTag(fragmentTag[2]) == null) {
                fragmentTransaction.add(R.id.content, remindFragment, fragmentTag[2]);
            }
            if (fragmentManager.findFragmentByTag(fragmentTag[3]) == null) {
                fragmentTransaction.add(R.id.content, mineFragment, fragmentTag[3]);
            }
            // Contact (position 0) starts visible and the other three hidden, matching
            // lastPosition 0 and the changeIcon(0) call in initViews.
            fragmentTransaction
                    .hide(customerFragment)
                    .hide(remindFragment)
                    .hide(mineFragment)
                    .show(contactFragment)
                    .commit();
        } else {
            // Restored fragments keep their tags, so these lookups return the restored instances;
            // visibility is then reset to the contact tab just as on a fresh start.
            contactFragment = (ContactFragment) fragmentManager.findFragmentByTag(fragmentTag[0]);
            customerFragment = (CustomerFragment) fragmentManager.findFragmentByTag(fragmentTag[1]);
            remindFragment = (RemindFragment) fragmentManager.findFragmentByTag(fragmentTag[2]);
            mineFragment = (MineFragment) fragmentManager.findFragmentByTag(fragmentTag[3]);
            fragmentManager.beginTransaction()
                    .hide(customerFragment)
                    .hide(remindFragment)
                    .hide(mineFragment)
                    .show(contactFragment)
                    .commit();
        }
        // initToolbar runs last because it calls initViews, which needs the layout set above.
        setAliasAndTags();
        initToolbar();
    }



    // 设置别名失败（如没有网络）时一分钟后再试，直到页面销毁
    private Handler aliasHandler = new Handler();

    /**
     * Registers the cached uuid as the push alias with no tags; any non-zero result code schedules
     * the same call again after 60 * 1000 = 60,000 ms, so it keeps retrying until it succeeds or
     * onDestroy clears aliasHandler.
     */
    private void setAliasAndTags() {
        JPushInterface.setAliasAndTags(this, CrmApplication.getUuid(), null, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                if (code != 0) {
                    aliasHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setAliasAndTags();
                        }
                    }, 60 * 1000);
                }
            }
        });
    }



    @Override
    public void initViews() {
        // The plus button opens the add popup through showPopupWindow.
        jia_home = (FrameLayout) findViewById(R.id.jia_home);
        jia_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
        blurred_view = (FrameLayout) findViewById(R.id.blurred_view);


        // 底部标签点击监听
        tabLayout = $(R.id.tabLayout);
        // Child views 0, 1, 3 and 4 map to tab positions 0 to 3; child 2 gets no tab listener
        // here, so view index and tab position differ from that child on.
        tabLayout.getChildAt(0)  // 跳动：tabIndex = 0
                .setOnClickListener(new TabClickListener(0));
        tabLayout.getChildAt(1)  // 客户
                .setOnClickListener(new TabClickListener(1));
        tabLayout.getChildAt(3)  //提醒：tabIndex = 2
                .setOnClickListener(new TabClickListener(2));
        tabLayout.getChildAt(4) //我的
                .setOnClickListener(new TabClickListener(3));
        // Highlights tab 0 to match the contact fragment shown in onCreate.
        changeIcon(0);  // 默认第一
    }

    @Override
    public void initToolbar() {
        // Toolbar setup just delegates to initViews.
        initViews();
    }

    @Override
    public void refresh() {
        ContentResolver resolver_contact = getContentResolver();

        //所有电话号码、联系人名字、头像之类的信息都储存在raw_contacs表中，  只是他们都是以_id作为唯一标示
        Cursor phoneCursor = resolver_contact.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, null);
        if (phoneCursor.moveToNext()) {

        }
        phoneCursor.close();
    }

    /**
     * 设置tab点击反应
     *
     * @param position 下标
     */
    private void changeIcon(int position) {
        // Records the highlighted tab in the static oldPosition before the icons are redrawn.
        oldPosition = position;
        ((ImageView) findViewById(R.id.tonghua)).setImageResource(R.mipmap.tab_zuijin2);
        ((ImageView) findViewById(R.id.kehu)).setImageResource(R.mipmap.tab_kehu);
        ((ImageView) findViewById(R.id.tixing)).setImageResource(R.mipmap.tab_tixing2);
        ((ImageView) findViewById(R.id.wode)).setImageResource(R.mipmap.tab_wode2);


        // Every icon was first reset to its unselected image above; this switch swaps in the other
        // image of the pair only for the chosen position, and a position outside 0 to 3 leaves all
        // four reset.
        switch (position) {
            case 0:
                ((ImageView) findViewById(R.id.tonghua)).setImageResource(R.mipmap.tab_zuijin);
                break;
            case 1:
                ((ImageView) findViewById(R.id.kehu)).setImageResource(R.mipmap.tab_kehu2);
                break;
            case 2:
                ((ImageView) findViewById(R.id.tixing)).setImageResource(R.mipmap.tab_tixing);
                break;
            case 3:
                ((ImageView) findViewById(R.id.wode)).setImageResource(R.mipmap.tab_wode);
                break;
        }
    }

    /**
     * 删除缓存
     */
    public static void delete(File file) {
        // A plain file is removed directly; a directory is emptied depth-first by recursion and
        // then removed, with a null listFiles result handled like an empty directory. A path that
        // is neither file nor directory, such as one that does not exist, is left alone.
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }
    }


    /**
     * 底部点击切换监听器
     */
    class TabClickListener implements View.OnClickListener {
        /**
         * Fixed per tab by the constructor; it doubles as the fragmentTag index to show.
         */
        int position = -1;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Re-tapping the tab already shown (position equal to lastPosition) refreshes it for
            // customer and remind only; the other tabs just change icons.
            switch (position) {
                case 3: // 点击我
                    changeIcon(3);
                    break;
                case 0:
                    changeIcon(0);
                    break;
                case 1:
                    changeIcon(1);
                    // For example, with lastPosition 1, tapping customer again finds
                    // fragmentTag[1] and calls refresh; arriving from remind (lastPosition 2)
                    // skips the refresh.
                    if (position == lastPosition.get()) {
                        CustomerFragment tempFragment = (CustomerFragment)fragmentManager.findFragmentByTag(fragmentTag[position]);
                        tempFragment.refresh();
                    }
                    break;
                case 2:
                    changeIcon(2);
                    if (position == lastPosition.get()) {
                        RemindFragment tempFragment = (RemindFragment)fragmentManager.findFragmentByTag(fragmentTag[position]);
                        tempFragment.refresh();
                    }
                    break;
            }

            // Hides the fragment at the old lastPosition and shows the new one; on a re-tap both
            // are the same fragment. lastPosition is updated only after this, so the hide still
            // targets the previous tab.
            fragmentManager.beginTransaction()
                    .hide(fragmentManager.findFragmentByTag(fragmentTag[lastPosition.get()]))
                    .show(fragmentManager.findFragmentByTag(fragmentTag[position]))
                    .commit();

            if (position == 4) {
                showPopupWindow();
            }

            lastPosition.set(position);
        }
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only affects delivery order of ordered broadcasts; the receiver is registered
        // at runtime and removed in onDestroy.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    private void registRedTipBroadcast() {
        receiveRedCircle = new RedTipCircle();
        IntentFilter filter = new IntentFilter();
        // Red-dot updates arrive as broadcasts with the action redCircle and are handled by
        // RedTipCircle.
        filter.addAction("redCircle");
        registerReceiver(receiveRedCircle, filter);
    }

    private void init(){
        JPushInterface.init(getApplicationContext());
    }

    @Override
    protected void onResume() {
        // Set before super.onResume and cleared again in onPause.
        isForeground = true;
        super.onResume();
        MobclickAgent.onResume(this);
        // Read from the intent that launched this activity; it defaults to false when the extra is
        // absent.
        boolean showDemoIcon = getIntent().getBooleanExtra("showDemoIcon", false);
        if (showDemoIcon) {
            WindowUtils.showPopupWindow(getApplicationContext());
        }


    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        try {
            // Each unregister is wrapped separately, since unregisterReceiver throws for a
            // receiver that is not registered, and one failure must not skip the remaining
            // teardown.
            unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(receiveRedCircle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the call-records service is stopped here.
        stopService(new Intent(getApplicationContext(),SendCallRecordsService.class));
        // Passing null removes every pending alias retry, ending the loop started in
        // setAliasAndTags.
        aliasHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                // String concatenation prints null for a missing message; the extras line is
                // appended only when ExampleUtil.isEmpty returns false.
                showMsg.append("message : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
                ToastUtil.showToast(MainActivity.this, showMsg.toString());
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Fullscreen is cleared again when the window attaches, so the screen starts with the
        // status bar shown.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onAttachedToWindow();
    }

    /**
     * 弹出加号选择
     */
    private void showPopupWindow() {
        // The popup is built once on first use and reused afterwards; it is shown only when not
        // already showing, so repeated taps do not show it twice. setFull(true) switches the
        // window to fullscreen while it is up, and the dismiss listener set in createPopupWindow
        // undoes it.
        if (newPopupWindow == null) {
            createPopupWindow();
            newPopupWindow.showAtLocation(blurred_view, Gravity.BOTTOM, 0, 0);
            setFull(true);
            newPopupWindow.update();
        } else if (!newPopupWindow.isShowing()) {
            newPopupWindow.showAtLocation(blurred_view, Gravity.BOTTOM, 0, 0);
            setFull(true);
            newPopupWindow.update();
        }
    }

    private void dissmissPopupWindow() {
        // Guarded so a dismiss before the popup exists, or while it is hidden, does nothing.
        if (newPopupWindow != null && newPopupWindow.isShowing()) {
            newPopupWindow.dismiss();
        }
    }

    /**
     * Shared by the three rows of the popup; the clicked view's id selects which activity starts,
     * and the popup is not dismissed here.
     */
    private View.OnClickListener addLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.xgj_jia_layout:
                    Intent intent_xgj = new Intent(MainActivity.this, EditGenJIn.class);
                    startActivity(intent_xgj);
                    break;
                case R.id.tjke_jia_layoyt:
                    Intent intent_tjke = new Intent(MainActivity.this,AddCustomer.class);
                    startActivity(intent_tjke);
                    break;
                case R.id.ctxltjkg_jia_layout:
                    Intent intent_add = new Intent(MainActivity.this,AddCustomerFromAddressBook.class);
                    startActivity(intent_add);
                    break;
                default:
                    break;
            }
        }
    };

    private void createPopupWindow() {
        View view = getLayoutInflater().inflate(R.layout.activity_add_contact, null);
        ImageButton exitBtn = (ImageButton) view.findViewById(R.id.close_activity);
        RelativeLayout xgj = (RelativeLayout) view.findViewById(R.id.xgj_jia_layout);
        RelativeLayout tjkh = (RelativeLayout) view.findViewById(R.id.tjke_jia_layoyt);
        RelativeLayout ctxltjkh = (RelativeLayout) view.findViewById(R.id.ctxltjkg_jia_layout);

        xgj.setOnClickListener(addLisener);
        tjkh.setOnClickListener(addLisener);
        ctxltjkh.setOnClickListener(addLisener);

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmissPopupWindow();
            }
        });

        //构建popupwindow
        newPopupWindow = new android.widget.PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Focusable so the popup takes key input, such as back, while it covers the screen at
        // match-parent size.
        newPopupWindow.setFocusable(true);
        newPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        newPopupWindow.setAnimationStyle(R.style.jia_popupwindowStyle);
        // Restores the normal window however dismissal happens, whether through the close button
        // or otherwise.
        newPopupWindow.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setFull(false);
            }
        });

    }

    /**
     * true sets FLAG_FULLSCREEN on the window attributes with a bitwise OR and adds
     * FLAG_LAYOUT_NO_LIMITS; false clears both, using AND with the complement so other flags stay
     * untouched.
     */
    private void setFull(boolean enabled) {
        if (enabled) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }


    /**
     * Time of the last back press that showed the exit toast; 0 until then, so the first press
     * always falls into the toast branch.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Exit needs two presses within 2000 ms: a press at t shows the toast and stores t, a
            // press at t + 1500 exits, while one at t + 2500 shows the toast again and restarts
            // the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {

                // Hands exit to ActivityUtil's app manager, finishes this activity, then ends the
                // process with System.exit(0).
                ActivityUtil.getAppManager().AppExit(getContext());
                finish();
                System.exit(0);
            }
            // Back key-down is always consumed; other keys and back key-up go to the superclass.
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }



    public class RedTipCircle extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("redCircle")) {

                // A data extra of 1 shows the remind red dot; any other value, or a missing extra
                // (default 0), hides it.
                if (intent.getIntExtra("data", 0) == 1) { // 正常情况
                    findViewById(R.id.remind_red_tip_circle).setVisibility(View.VISIBLE);
                } else { // 空的情况
                    findViewById(R.id.remind_red_tip_circle).setVisibility(View.GONE);
                }


            }
        }

    }


}
