/*
 * Shows a full-screen overlay with three shortcut rows, each of which starts an activity, and a
 * close button. onCreateView inflates the layout, keeps the root layout, wires the listeners
 * through initView and registers this instance in the static field that getInstance returns.
 * Closing rotates the button -45° over 200 ms while the root zooms out. When the rotation ends, a
 * transaction on MainActivity's fragment manager hides the fragment tagged "plusSignFragment" and
 * shows the one tagged by fragmentTag[oldPosition]. A message with what == 1010 sent to the
 * exposed Handler replays the zoom-in on the root.
 */
package com.peltatix.crm.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peltatix.crm.MainActivity;
import com.peltatix.crm.R;
import com.peltatix.crm.activity.AddCustomer;
import com.peltatix.crm.activity.AddCustomerFromAddressBook;
import com.peltatix.crm.activity.EditGenJIn;

public class PlusSignFragment extends BaseFragment {

    private ImageButton closeBtn;
    /**
     * These are the three shortcut rows, each wired to addLisener.
     */
    private RelativeLayout xgj,tjkh,ctxltjkh;
    /**
     * Shared by getInstance. onCreateView also sets it to whichever instance last built its view;
     * onDestroy clears it, so a destroyed instance (its views, its activity) is not kept or handed out.
     */
    private static PlusSignFragment plusSignFragment=null;
    /**
     * This is null until onCreateView runs, and the Handler checks for that.
     */
    private LinearLayout rootLayout;

    /**
     * A single listener serves all three rows and picks the activity to start from the clicked
     * view's id.
     */
    private View.OnClickListener addLisener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id=v.getId();
            switch (id){
                case R.id.xgj_jia_layout:
                    startActivity(new Intent(getActivity(), EditGenJIn.class));
                    break;

                case R.id.tjke_jia_layoyt:
                    startActivity(new Intent(getActivity(), AddCustomer.class));
                    break;

                case R.id.ctxltjkg_jia_layout:
                    startActivity(new Intent(getActivity(), AddCustomerFromAddressBook.class));
                    break;
            }
        }
    };

    /**
     * Created without a Looper, so it runs on the thread that constructs the fragment. Messages
     * with any other what value are ignored.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1010){
                if (rootLayout!=null){
                        rootLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in_bottom));
                }
            }
        }
    };

    /**
     * Returns the instance most recently registered by onCreateView, or a new one made here if
     * none is registered or it was cleared in onDestroy.
     */
    public static PlusSignFragment getInstance(){
        if (plusSignFragment==null){
            plusSignFragment=new PlusSignFragment();
        }
        return plusSignFragment;
    }

    @Override
    public void refresh() {

    }

    /**
     * Left empty because the views are wired in initView, called from onCreateView.
     */
    @Override
    public void initViews() {

    }

    public void initView(View view) {
        closeBtn = (ImageButton) view.findViewById(R.id.close_activity);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationSet animationSet = new AnimationSet(true);
                // Turns from 0 to -45 degrees, pivoting on the centre of the button itself.
                RotateAnimation rotateAnimation = new RotateAnimation(0f, -45f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(200);
                animationSet.addAnimation(rotateAnimation);
                // The identity interpolator below keeps the rotation speed constant.
                animationSet.setInterpolator(new LinearInterpolator());
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The swap waits for the rotation to end, so both animations play on the
                        // visible overlay first. It needs fragments registered under both tags.
                        MainActivity.fragmentManager
                                .beginTransaction()
                                .hide(MainActivity.fragmentManager.findFragmentByTag("plusSignFragment"))
                                .show(MainActivity.fragmentManager.findFragmentByTag(MainActivity.fragmentTag[MainActivity.oldPosition]))
                                .commit();
                        // This records the restored tab as the current position.
                        MainActivity.lastPosition.set(MainActivity.oldPosition);
                        // Clearing the animation lets the button appear unrotated when the overlay
                        // is shown again.
                        closeBtn.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The zoom-out on the root and the rotation on the button start together.
                rootLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out_bottom));
                closeBtn.startAnimation(animationSet);

            }
        });

        xgj= (RelativeLayout) view.findViewById(R.id.xgj_jia_layout);
        tjkh= (RelativeLayout) view.findViewById(R.id.tjke_jia_layoyt);
        ctxltjkh= (RelativeLayout) view.findViewById(R.id.ctxltjkg_jia_layout);

        xgj.setOnClickListener(addLisener);
        tjkh.setOnClickListener(addLisener);
        ctxltjkh.setOnClickListener(addLisener);
    }

    @Override
    public void initToolbar() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag applies to the whole activity window, and nothing here clears it when the
        // overlay is hidden.
        int FullScreenFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        Window Mywindow = getActivity().getWindow();
        Mywindow.setFlags(FullScreenFlag, FullScreenFlag);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with the activity's inflater rather than the one passed in.
        View view = getActivity().getLayoutInflater().inflate(R.layout.activity_add_contact, container, false);
        rootLayout=(LinearLayout)view.findViewById(R.id.rootLayout);
        initView(view);
        plusSignFragment = this;

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is cleared only if it still holds this instance, so a newer registered
        // instance is not dropped.
        if (plusSignFragment == this) {
            plusSignFragment = null;
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The incoming transit and nextAnim are replaced with zoom_in_bottom and zoom_out_bottom;
        // only enter is passed through unchanged.
        return super.onCreateAnimation(R.anim.zoom_in_bottom,enter,R.anim.zoom_out_bottom);
    }

    public  Handler getHandler() {
        return handler;
    }

    /**
     * Maps each input to itself, so progress follows elapsed time linearly.
     */
    public class LinearInterpolator implements Interpolator {

        public LinearInterpolator() {
        }

        /**
         * Has the constructor signature used for creating an interpolator from XML; both arguments
         * are ignored.
         */
        public LinearInterpolator(Context context, AttributeSet attrs) {
        }

        @Override
        public float getInterpolation(float input) {
            return input;
        }
    }
}
