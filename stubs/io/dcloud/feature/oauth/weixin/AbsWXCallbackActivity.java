// Stand-in for DCloud's WeChat login callback page; the real one is the host app's (uni-app runtime).
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;

public class AbsWXCallbackActivity extends Activity {
}
