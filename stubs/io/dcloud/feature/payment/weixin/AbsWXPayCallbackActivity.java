// Stand-in for DCloud's WeChat payment callback page; the real one is the host app's (uni-app runtime).
package io.dcloud.feature.payment.weixin;

import android.app.Activity;

public class AbsWXPayCallbackActivity extends Activity {
}
