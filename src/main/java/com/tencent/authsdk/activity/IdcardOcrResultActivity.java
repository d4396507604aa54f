package com.tencent.authsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.authsdk.IDCardInfo;
import com.tencent.authsdk.ocrresult.BasePresenter;
import com.tencent.authsdk.ocrresult.IdcardResultView;
import com.tencent.authsdk.ocrresult.ManualInputView;
import com.tencent.authsdk.util.ResUtil;

/**
 * 身份信息页面：有OCR结果时确认信息，否则手动输入
 */
public class IdcardOcrResultActivity extends Activity {
    private BasePresenter presenter;
    private boolean processing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId(this, "layout", "sdk_activity_idcard_result"));
        if (getIntent().hasExtra("idcard_info")) {
            presenter = new IdcardResultView(this);
        } else {
            presenter = new ManualInputView(this);
        }
        presenter.onCreateView(savedInstanceState);
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && presenter instanceof ManualInputView) {
            IDCardInfo cardInfo = data.getParcelableExtra("idcard_info");
            if (cardInfo != null) {
                ((ManualInputView) presenter).setCardInfo(cardInfo);
            }
        }
    }
}
