/*
 * Empty subclass; all WeChat login callback handling is inherited from the library activity.
 */
package uni.UNI871F0B0.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
