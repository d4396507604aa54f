package com.tencent.authsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.authsdk.IDCardInfo;
import com.tencent.authsdk.Pages;
import com.tencent.authsdk.config.SdkConfig;
import com.tencent.authsdk.util.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IdcardOcrResultActivityTest {
    private IdcardOcrResultActivity page;

    private void open(String token, String name, String idcard) throws Exception {
        Pages.next(Pages.startSdk(token));
        Intent intent = new Intent();
        if (name != null) {
            intent.putExtra("idcard_info", new IDCardInfo.Builder().name(name).IDcard(idcard)
                    .IDcard_address("某地").build());
        }
        page = Robolectric.buildActivity(IdcardOcrResultActivity.class, intent).setup().get();
    }

    private <T extends View> T view(String id) {
        return page.findViewById(ResUtil.getResId(page, "id", id));
    }

    private void next() {
        View button = view("sdk_activity_idcard_result_btn_next");
        assertTrue(button.isEnabled());
        button.performClick();
    }

    @Test
    public void resultPageFillsFromTheCardWithItsPermissions() throws Exception {
        open("token-0002", "李四", "440305198511201231");
        EditText name = view("sdk_activity_idcard_result_name");
        EditText idcard = view("sdk_activity_idcard_result_idcard");
        assertEquals("李四", name.getText().toString());
        assertEquals("440305198511201231", idcard.getText().toString());
        assertFalse(name.isEnabled() || idcard.isEnabled() || view("sdk_activity_idcard_result_address").isEnabled());
        assertEquals("请确认您的身份信息，若有误请重新拍照",
                ((TextView) view("sdk_activity_idcard_result_front_tip")).getText().toString());
        assertEquals(View.GONE, view("sdk_activity_idcard_result_addressLayout").getVisibility());
    }

    @Test
    public void wrongIdNumberShowsTheTipAndKeepsNextDisabled() throws Exception {
        open("token-0001", "张三", "110101199003074514");
        ((EditText) view("sdk_activity_idcard_result_idcard")).setText("110101199003074515");
        assertEquals("身份证号有误，请确认后重新输入", ((TextView) view("sdk_activity_id_card_tip")).getText().toString());
        assertFalse(view("sdk_activity_idcard_result_btn_next").isEnabled());
    }

    @Test
    public void nextChecksTheIdThenOpensLiveness() throws Exception {
        open("token-0001", "张三", "110101199003074514");
        next();
        Intent liveness = Pages.next(page);
        assertEquals(ActionRecordActivity.class.getName(), liveness.getComponent().getClassName());
        assertEquals("张三", SdkConfig.get("name"));
        assertEquals("110101199003074514", SdkConfig.get("idcard"));
    }

    @Test
    public void refusedCheckShowsItsMessage() throws Exception {
        open("token-0001", "王五", "32010219780615002X");
        next();
        Pages.await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && "姓名与身份证号不一致".equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        assertFalse(page.isFinishing());
    }

    @Test
    public void sameIdentityAgainClosesWithTheHistoryTip() throws Exception {
        open("token-0002", "李四", "440305198511201231");
        SdkConfig.getUiSettings().checkIdentityHistory = true;
        SdkConfig.put("name", "李四");
        SdkConfig.put("idcard", "440305198511201231");
        next();
        Pages.await(() -> page.isFinishing());
        assertEquals(SdkConfig.getUiSettings().identityHistoryTip, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedIdentityOpensLiveness() throws Exception {
        open("token-0002", null, null);
        ((EditText) view("sdk_activity_idcard_input_name")).setText("李四");
        ((EditText) view("sdk_activity_idcard_input_idcard")).setText("440305198511201231");
        next();
        assertEquals(ActionRecordActivity.class.getName(), Pages.next(page).getComponent().getClassName());
        assertEquals("李四", SdkConfig.get("name"));
    }

    @Test
    public void manualShutterFillsTheFieldsFromTheCamera() throws Exception {
        open("token-0002", null, null);
        view("sdk_activity_idcard_input_shutter").performClick();
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        IDCardInfo card = new IDCardInfo.Builder().name("李四").IDcard("440305198511201231").build();
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("idcard_info", card));
        assertEquals("李四", ((EditText) view("sdk_activity_idcard_input_name")).getText().toString());
        assertEquals("440305198511201231", ((EditText) view("sdk_activity_idcard_input_idcard")).getText().toString());
        assertTrue(view("sdk_activity_idcard_result_btn_next").isEnabled());
    }
}
