/*
 * Shows one of two child fragments, a call-records list and a contact-records list, which share
 * one container and are switched by two title buttons. onCreateView inflates the layout, sizes a
 * status-bar spacer, wires both buttons to one shared listener, then creates or restores the
 * children. On each click the listener hides one child, shows the other, and swaps the two
 * buttons' backgrounds and text colors so the chosen one looks selected. The children are found
 * again only through the strings in fragmentTag, so those must match the tags used when adding.
 */
package com.peltatix.crm.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.peltatix.crm.R;
import com.peltatix.crm.utils.DeviceUtils;

public class ContactFragment extends BaseFragment {
    private Button callBtn,contactBtn;
    CallRecordsFragment callRecordsFragment;
    ContactRecordsFragment contactRecordsFragment;
    /**
     * Index 0 tags the call list and index 1 the contact list; a recreated fragment looks its
     * children up by these exact strings.
     */
    private String[] fragmentTag = {
            "callRecordsFragment" ,
            "contactRecordsFragment"
    };
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so any layout_* attributes on the layout's root are not
        // applied.
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_contact, null);
        View containerView = contentView.findViewById(R.id.statusbar);
        // Full width and exactly the device's status-bar height, so the spacer reserves that strip
        // at the top of the layout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DeviceUtils.getStatusBarHeight(getContext()));
        containerView.setLayoutParams(layoutParams);
        callBtn = (Button) contentView.findViewById(R.id.id_title_left_btn);
        contactBtn = (Button) contentView.findViewById(R.id.id_title_right_btn);

        callBtn.setOnClickListener(clickListener);
        contactBtn.setOnClickListener(clickListener);

        // The click listener reads both child fields, and they are set here.
        initViews(savedInstanceState);

        return contentView;
    }

    @Override
    public void refresh() {

    }

    /**
     * Looks the buttons up again and always builds two new children, adding both in one
     * transaction with the call list shown.
     */
    @Override
    public void initViews() {
        callBtn = $(R.id.id_title_left_btn);
        contactBtn = $(R.id.id_title_right_btn);

        callBtn.setOnClickListener(clickListener);
        contactBtn.setOnClickListener(clickListener);
        callRecordsFragment = CallRecordsFragment.getInstance();
        contactRecordsFragment = ContactRecordsFragment.getInstance();
        getChildFragmentManager().beginTransaction()
                .add(R.id.contact_content, callRecordsFragment, fragmentTag[0])
                .add(R.id.contact_content, contactRecordsFragment, fragmentTag[1])
                .hide(contactRecordsFragment)
                .show(callRecordsFragment)
                .commit();
    }

    /**
     * On first creation both children are built and added in a single transaction, with the
     * contact list hidden and the call list shown, matching the call tab's initial look. On
     * recreation the child fragment manager has already restored the children, so only the
     * references are fetched by tag, and the early return keeps a second copy of each from being
     * added to the container.
     */
    public void initViews(Bundle savedInstanceState){
        if (savedInstanceState == null) {
            //没有Activity的保存数据
            callRecordsFragment = CallRecordsFragment.getInstance();
            contactRecordsFragment = ContactRecordsFragment.getInstance();

        } else {
            //从保存的状态中按标签取回子Fragment
            callRecordsFragment = (CallRecordsFragment) getChildFragmentManager().findFragmentByTag(fragmentTag[0]);
            contactRecordsFragment = (ContactRecordsFragment) getChildFragmentManager().findFragmentByTag(fragmentTag[1]);
            return;
        }
        getChildFragmentManager().beginTransaction()
                .add(R.id.contact_content, callRecordsFragment, fragmentTag[0])
                .add(R.id.contact_content, contactRecordsFragment, fragmentTag[1])
                .hide(contactRecordsFragment)
                .show(callRecordsFragment)
                .commit();
    }
    @Override
    public void initToolbar() {
        initViews();
    }

    /**
     * One listener serves both buttons and tells them apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Selecting calls gives the call button a rounded white background with green
                // text, gives the contact button a transparent background with white text, and
                // then shows the call list.
                case R.id.id_title_left_btn:
                    callBtn.setBackgroundResource(R.drawable.left_yuanjiao_white);
                    callBtn.setTextColor(getResources().getColor(R.color.basic_color_green));
                    contactBtn.setBackgroundColor(Color.parseColor("#00000000"));
                    contactBtn.setTextColor(getResources().getColor(R.color.white));
                    getChildFragmentManager().beginTransaction()
                            .hide(contactRecordsFragment)
                            .show(callRecordsFragment)
                            .commit();
                    break;
                // Mirror of the call case: the contact button takes the rounded white background
                // and green text, and the contact list becomes the visible child.
                case R.id.id_title_right_btn:
                    callBtn.setBackgroundColor(Color.parseColor("#00000000"));
                    callBtn.setTextColor(getResources().getColor(R.color.white));
                    contactBtn.setBackgroundResource(R.drawable.right_yuanjiao_white);
                    contactBtn.setTextColor(getResources().getColor(R.color.basic_color_green));
                    getChildFragmentManager().beginTransaction()
                            .hide(callRecordsFragment)
                            .show(contactRecordsFragment)
                            .commit();
                    break;
            }
        }
    };

    /**
     * Creates a bare instance with no arguments Bundle, so nothing is carried across recreation
     * through arguments.
     */
    public static ContactFragment getInstance() {
        ContactFragment f = new ContactFragment();


        return f;
    }
}
