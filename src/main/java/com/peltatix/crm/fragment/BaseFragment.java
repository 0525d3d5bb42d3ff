/*
 * Abstract support-library Fragment that caches its host activity in onCreate and its root view in
 * onActivityCreated. Those cached values back the navigation helpers and the generic view lookup.
 * isPause tracks whether the fragment is between onResume and onPause. Subclasses supply
 * initToolbar, initViews and refresh.
 */
package com.peltatix.crm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public abstract class BaseFragment extends Fragment {

    public View rootView;
    public AppCompatActivity mContext;
    protected boolean isPause = true;//界面是否已经暂停的标记 , 初始时标记为true

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host activity is not an AppCompatActivity.
        mContext = (AppCompatActivity) getActivity();//获取依附的宿主activity
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps a rootView that a subclass already assigned and otherwise takes the fragment's own
        // view.
        rootView = rootView == null ? getView() : rootView;

    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    public void moveToNextPage(@NonNull Class<?> target, Bundle bundle) {
        moveToNextPage(target, bundle, false);
    }

    /**
     * With fromIntent true, the host activity's own intent, including its extras, is retargeted at
     * the target class; otherwise a fresh Intent is built. Extras from the bundle are added in
     * either case.
     */
    public void moveToNextPage(@NonNull Class<?> target, Bundle bundle, boolean fromIntent) {
        Intent intent = mContext.getIntent();

        if (!fromIntent) {
            intent = new Intent();
        }

        intent.setClass(mContext, target);

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }

    public void moveToNextPage(Class<?> target) {
        moveToNextPage(target, null);
    }

    public abstract void initToolbar();

    public abstract void initViews();

    public abstract void refresh();

    /**
     * Unchecked cast whose type comes from the caller's assignment; it needs rootView to be set,
     * which happens in onActivityCreated.
     */
    public <T extends View> T $(int id) {
        return (T) rootView.findViewById(id);
    }

    public <T extends View> T getView(int id) {
        //这个方法是为了兼容Activity
        return $(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        // isPause goes false here and back to true in onPause and onDestroy.
        isPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isPause = true;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
