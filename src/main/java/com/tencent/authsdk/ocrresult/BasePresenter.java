package com.tencent.authsdk.ocrresult;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.tencent.authsdk.activity.IdcardOcrResultActivity;
import com.tencent.authsdk.config.SdkConfig;
import com.tencent.authsdk.core.ocr.OcrManager;
import com.tencent.authsdk.util.IdcardValidator;

/**
 * 身份信息确认/手动输入页面的公共逻辑
 */
public abstract class BasePresenter implements OcrManager.OcrListener {
    protected IdcardOcrResultActivity activity;
    private ProgressDialog loadingDialog;

    public BasePresenter(IdcardOcrResultActivity activity) {
        this.activity = activity;
    }

    public void onCreateView(Bundle savedInstanceState) {
    }

    protected void showLoading() {
        activity.setProcessing(true);
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog.show(activity, null, "加载中...", true, false);
        }
    }

    protected void hideLoading() {
        activity.setProcessing(false);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 保存待核验的身份信息，结果通过 onVerifyResult 在主线程返回
     *
     * @return true 表示将回调 onVerifyResult
     */
    protected boolean verifyInput(String name, String idcard, String address) {
        OcrManager.getInstance().setIdInfo(name, idcard, address);
        final boolean valid = IdcardValidator.isValidName(name) && IdcardValidator.isValidIdCard(idcard);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onVerifyResult(valid);
            }
        });
        return true;
    }

    protected boolean validateName(String name) {
        if (!IdcardValidator.isValidName(name)) {
            Toast.makeText(activity, "请输入正确的姓名", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    protected boolean validateIdCard(String idcard) {
        if (!IdcardValidator.isValidIdCard(idcard)) {
            Toast.makeText(activity, "身份证号有误，请确认后重新输入", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 是否与之前提交过的身份信息相同
     */
    protected boolean isSameAsPrevious(String name, String idcard) {
        return TextUtils.equals(name, SdkConfig.get("name")) && TextUtils.equals(idcard, SdkConfig.get("idcard"));
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
