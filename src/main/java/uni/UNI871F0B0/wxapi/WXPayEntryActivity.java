/*
 * Empty subclass; all WeChat payment callback handling is inherited from the library activity.
 */
package uni.UNI871F0B0.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {

}
