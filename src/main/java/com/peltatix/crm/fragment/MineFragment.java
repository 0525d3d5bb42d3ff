package com.peltatix.crm.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltatix.crm.MainActivity;
import com.peltatix.crm.R;
import com.peltatix.crm.activity.MyMessage;
import com.peltatix.crm.activity.SetActivity;
import com.peltatix.crm.activity.ShareActivity;
import com.peltatix.crm.activity.StartActivity;
import com.peltatix.crm.activity.UserInfo;
import com.peltatix.crm.activity.YiJianFanKui;
import com.peltatix.crm.utils.ToastUtil;

/**
 * “我的”标签页：顶部显示登录的手机号，下面每一行打开一个界面或执行一个操作
 * （清除缓存、退出登录）。
 */
public class MineFragment extends BaseFragment {
    private TextView phone;

    public static MineFragment getInstance() {
        return new MineFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar();
    }

    @Override
    public void initToolbar() {
        initViews();
    }

    @Override
    public void initViews() {
        phone = $(R.id.mine_phone);
        int[] rows = {R.id.mine_user_info, R.id.mine_message, R.id.mine_set, R.id.mine_share,
                R.id.mine_feedback, R.id.mine_clear_cache, R.id.mine_logout};
        for (int row : rows) {
            $(row).setOnClickListener(clickListener);
        }
        refresh();
    }

    @Override
    public void refresh() {
        String mobile = getActivity().getSharedPreferences("USER", Context.MODE_PRIVATE).getString("mobile", null);
        phone.setText(mobile);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mine_user_info:
                    startActivity(new Intent(getActivity(), UserInfo.class));
                    break;
                case R.id.mine_message:
                    startActivity(new Intent(getActivity(), MyMessage.class));
                    break;
                case R.id.mine_set:
                    startActivity(new Intent(getActivity(), SetActivity.class));
                    break;
                case R.id.mine_share:
                    startActivity(new Intent(getActivity(), ShareActivity.class));
                    break;
                case R.id.mine_feedback:
                    startActivity(new Intent(getActivity(), YiJianFanKui.class));
                    break;
                case R.id.mine_clear_cache:
                    MainActivity.delete(getActivity().getCacheDir());
                    ToastUtil.showToast(getContext(), "缓存已清除");
                    break;
                case R.id.mine_logout:
                    // StartActivity.onCreate 清空保存的登录信息
                    Intent intent = new Intent(getActivity(), StartActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                    break;
            }
        }
    };
}
