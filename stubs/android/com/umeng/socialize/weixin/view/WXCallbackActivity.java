// Stand-in for Umeng's WeChat callback activity (WeChat sharing is not part of this build): a plain Activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
