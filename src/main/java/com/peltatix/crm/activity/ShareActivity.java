/*
 * Hosts a tell-friends fragment and a leaderboard fragment in one container and switches between
 * them with two title buttons that act as tabs. Both fragments are added once under fixed tags and
 * afterwards only hidden or shown, so neither is recreated when the tabs switch. After the
 * activity is recreated, the existing fragments are looked up by tag.
 */
package com.peltatix.crm.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltatix.crm.R;
import com.peltatix.crm.fragment.LeaderboardFragment;
import com.peltatix.crm.fragment.TellFriendsFragment;
import com.peltatix.crm.utils.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

public class ShareActivity extends BaseActivity {

    private Button leftBtn, rightBtn;
    private ImageView backBtn;

    /**
     * Index 0 tags tell-friends and index 1 the leaderboard; the restore path looks them up by
     * these same values.
     */
    private String[] fragmentTag = new String[]{"tellFriendsFragment",
            "leaderboardFragment"};

    TellFriendsFragment tellFriendsFragment;
    LeaderboardFragment leaderboardFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it already holds false when the base class's onCreate
        // runs.
        hasToolbar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_share);
        if (savedInstanceState == null) {
            tellFriendsFragment = TellFriendsFragment.getInstance();
            leaderboardFragment = LeaderboardFragment.getInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Each fragment is added only if its tag is absent. The adds share one transaction
            // with the hide and show, so tell-friends is visible on first launch.
            if (fragmentManager.findFragmentByTag(fragmentTag[0]) == null) {
                fragmentTransaction.add(R.id.share_content, tellFriendsFragment,
                        fragmentTag[0]);
            }
            if (fragmentManager.findFragmentByTag(fragmentTag[1]) == null) {
                fragmentTransaction.add(R.id.share_content, leaderboardFragment,
                        fragmentTag[1]);
            }
            fragmentTransaction.hide(leaderboardFragment)
                    .show(tellFriendsFragment)
                    .commit();
        } else {
            // The fragment manager restores both fragments, so they are found by tag; reapplying
            // hide and show makes tell-friends the visible page again.
            tellFriendsFragment = (TellFriendsFragment)
                    getSupportFragmentManager().findFragmentByTag(
                            fragmentTag[0]);
            leaderboardFragment = (LeaderboardFragment)
                    getSupportFragmentManager().findFragmentByTag(
                            fragmentTag[1]);
            getSupportFragmentManager().beginTransaction()
                    .hide(leaderboardFragment).show(tellFriendsFragment).commit();
        }
        initToolbar();
    }

    @Override
    public void initViews() {
        // Sizes the spacer to the height from DeviceUtils.getStatusBarHeight, at full width.
        findViewById(R.id.statusbar).setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , DeviceUtils.getStatusBarHeight(getContext())));
        this.leftBtn = (Button) findViewById(R.id.id_title_left_btn);
        this.rightBtn = (Button) findViewById(R.id.id_title_right_btn);
        this.backBtn = (ImageView) findViewById(R.id.backBtn);

        leftBtn.setOnClickListener(clickListener);
        rightBtn.setOnClickListener(clickListener);
        backBtn.setOnClickListener(clickListener);
    }

    @Override
    public void initToolbar() {
        initViews();
    }

    @Override
    public void refresh() {

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Highlights the left tab with a white rounded background and green text, makes
                // the right tab fully transparent (#00000000) with white text, then shows
                // tell-friends.
                case R.id.id_title_left_btn: {
                    leftBtn.setBackgroundResource(R.drawable.left_yuanjiao_white);
                    leftBtn.setTextColor(getResources().
                            getColor(R.color.basic_color_green));
                    rightBtn.setBackgroundColor(Color.parseColor("#00000000"));
                    rightBtn.setTextColor(getResources().
                            getColor(R.color.white));
                    getSupportFragmentManager().beginTransaction()
                            .hide(leaderboardFragment)
                            .show(tellFriendsFragment).commit();
                    break;
                }
                // Mirror of the left case, showing the leaderboard.
                case R.id.id_title_right_btn: {
                    leftBtn.setBackgroundColor(Color.parseColor("#00000000"));
                    leftBtn.setTextColor(getResources().
                            getColor(R.color.white));
                    rightBtn.setBackgroundResource(R.drawable.right_yuanjiao_white);
                    rightBtn.setTextColor(getResources().
                            getColor(R.color.basic_color_green));
                    getSupportFragmentManager().beginTransaction()
                            .hide(tellFriendsFragment)
                            .show(leaderboardFragment)
                            .commit();
                    break;
                }
                case R.id.backBtn: {
                    onBackPressed();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
