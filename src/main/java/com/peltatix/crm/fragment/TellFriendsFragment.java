package com.peltatix.crm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltatix.crm.R;

/**
 * 告诉朋友：显示邀请语，点击按钮通过系统分享发送给朋友
 */
public class TellFriendsFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tell_friends, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar();
    }

    public static TellFriendsFragment getInstance() {
        return new TellFriendsFragment();
    }

    @Override
    public void initToolbar() {
        initViews();
    }

    @Override
    public void initViews() {
        $(R.id.tell_friends_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.acc_invite_text));
                startActivity(Intent.createChooser(intent, getString(R.string.acc_share_title)));
            }
        });
    }

    @Override
    public void refresh() {

    }
}
