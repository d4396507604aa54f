/*
 * Lets the user type a name and ID number by hand, or open CameraActivity to photograph the card,
 * and then moves to ActionRecordActivity. The constructor builds the views at once; watchers keep
 * the next button enabled only for a valid name and ID, and show an error tip for a bad ID. On
 * next, the input goes to verifyInput and, when the identity check is configured, to
 * OcrManager.checkIdInfo. That callback, onCheckResult, decides whether goNext stores the values
 * in SdkConfig and starts the next screen. setCardInfo fills the fields from recognized card data.
 */
package com.tencent.authsdk.ocrresult;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.authsdk.IDCardInfo;
import com.tencent.authsdk.activity.CameraActivity;
import com.tencent.authsdk.activity.IdcardOcrResultActivity;
import com.tencent.authsdk.activity.ActionRecordActivity;
import com.tencent.authsdk.b.DeviceInfo;
import com.tencent.authsdk.core.ocr.OcrManager;
import com.tencent.authsdk.core.ocr.model.BaseResponse;
import com.tencent.authsdk.config.SdkConfig;
import com.tencent.authsdk.util.IdcardValidator;
import com.tencent.authsdk.util.NetworkUtil;
import com.tencent.authsdk.util.ResUtil;

public class ManualInputView extends BasePresenter implements OcrManager.OcrListener {
    private TextView tipView;
    private EditText nameInput;
    private EditText idCardInput;
    private Button   nextButton;
    private TextView shutterButton;

    /**
     * Runs after every change, including setText from setCardInfo, reporting an event and
     * refreshing both the button and the ID tip.
     */
    private TextWatcher idTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
            DeviceInfo.getInstance(activity)
                    .reportEvent("anuallyocr.enter.ocrid", 4);
            updateNextButton();
            updateIdTip();
        }
    };

    /**
     * Name edits only affect the button state.
     */
    private TextWatcher nameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
            DeviceInfo.getInstance(activity)
                    .reportEvent("manuallyocr.enter.name", 4);
            updateNextButton();
        }
    };

    /**
     * Shared by the next and shutter buttons, and dispatched by comparing the clicked view.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == nextButton) {
                if (NetworkUtil.isNetworkAvailable(activity)) {
                    DeviceInfo.getInstance(activity)
                            .reportEvent("manuallyocr.next", 4);
                    // With the identity check on, verifyInput's return value is not used and
                    // checkIdInfo starts at once with no loading indicator; navigation then waits
                    // for onCheckResult.
                    if (SdkConfig.getInstance().getConfig().getOcr().isCheckIdInfo()) {
                        verifyInput(nameInput.getText().toString(), idCardInput.getText()
                                .toString(), null);
                        OcrManager.getInstance().checkIdInfo(ManualInputView.this);
                    } else {
                        // Without the check, verifyInput's result decides: true shows loading and
                        // leaves goNext to onVerifyResult, while false moves on right away.
                        boolean needWait = verifyInput(nameInput.getText().toString(),
                                idCardInput.getText().toString(), null);
                        if (needWait) {
                            showLoading();
                        } else {
                            goNext();
                        }
                    }
                } else {
                    Toast.makeText(activity, ResUtil.getResId(activity, "string",
                            "sdk_network_error_tips"),
                            Toast.LENGTH_SHORT).show();
                }

            } else if (v == shutterButton) {
                DeviceInfo.getInstance(activity)
                        .reportEvent("manuallyocr.shoot", 4);
                Intent intent = new Intent(activity, CameraActivity.class);
                // Started for a result with request code 1, so the camera's outcome comes back to
                // this activity.
                activity.startActivityForResult(intent, 1);
            }
        }
    };

    /**
     * Builds the views immediately, so the stub must already be in the activity's layout when this
     * is constructed.
     */
    public ManualInputView(IdcardOcrResultActivity activity) {
        super(activity);
        initViews();
    }

    /**
     * Shows a failed check's server message under fixed title and button labels.
     */
    private void showDialog(String alert) {
        new AlertDialog.Builder(activity).setTitle("提示")
                .setMessage(alert)
                .setPositiveButton("确定", null).show();
    }

    private void initViews() {
        ViewStub stub = activity.findViewById(ResUtil.getResId(activity.getApplicationContext(), "id", "sdk_activity_idcard_input"));
        // Inflating first is what makes the input fields findable below.
        stub.inflate();

        nameInput = activity.findViewById(ResUtil.getResId(activity.getApplicationContext(), "id", "sdk_activity_idcard_input_name"));
        nameInput.addTextChangedListener(nameTextWatcher);

        idCardInput = activity.findViewById(ResUtil.getResId(activity.getApplicationContext(), "id", "sdk_activity_idcard_input_idcard"));
        idCardInput.addTextChangedListener(idTextWatcher);

        tipView = activity.findViewById(ResUtil.getResId(activity.getApplicationContext(),
                "id", "sdk_activity_id_card_tip"));

        nextButton = activity.findViewById(ResUtil.getResId(activity.getApplicationContext(),
                "id", "sdk_activity_idcard_result_btn_next"));
        nextButton.setOnClickListener(clickListener);

        shutterButton = activity.findViewById(ResUtil.getResId(activity.getApplicationContext(),
                "id", "sdk_activity_idcard_input_shutter"));
        // INVISIBLE hides the shutter but keeps its space in the layout.
        if (SdkConfig.getInstance().getConfig().getOcr().isHideManualInputTakePhotoBtn()) {
            shutterButton.setVisibility(View.INVISIBLE);
        }
        shutterButton.setOnClickListener(clickListener);
        // The fields start empty, so this first call leaves the button disabled until both values
        // are valid.
        updateNextButton();

        DeviceInfo.getInstance(activity)
                .reportEvent("manuallyocr", 3);
    }

    private void updateNextButton() {
        boolean isValid = checkInputValid();
        nextButton.setEnabled(isValid);
    }

    /**
     * Empty, blank or invalid ID text all show the error; only a valid ID clears it.
     */
    private void updateIdTip() {
        boolean isValid = !TextUtils.isEmpty(idCardInput.getText().toString().trim());
        isValid = isValid && IdcardValidator.isValidIdCard(idCardInput.getText().toString().trim());
        if (isValid) {
            tipView.setText("");
        } else {
            tipView.setText("身份证号有误，请确认后重新输入");
        }
    }

    /**
     * Returns false while the activity is processing; otherwise both trimmed values must be
     * non-empty and pass IdcardValidator.
     */
    private boolean checkInputValid() {
        if (activity.isProcessing()) {
            return false;
        }
        boolean isValid = !TextUtils.isEmpty(nameInput.getText().toString().trim())
                && !TextUtils.isEmpty(idCardInput.getText().toString().trim())
                && IdcardValidator.isValidName(nameInput.getText().toString().trim())
                && IdcardValidator.isValidIdCard(idCardInput.getText().toString().trim());
        return isValid;
    }

    /**
     * Uses untrimmed text and, unlike the OCR result screen, does no identity-history check before
     * storing "name" and "idcard" and starting ActionRecordActivity.
     */
    private void goNext() {
        String name = nameInput.getText().toString();
        String idCard = idCardInput.getText().toString();
        hideKeyboard();
        boolean isNameValid = validateName(name);
        boolean isIdValid = validateIdCard(idCard);
        if (isNameValid && isIdValid) {
            SdkConfig.put("name", name);
            SdkConfig.put("idcard", idCard);
            Intent intent = new Intent(activity, ActionRecordActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Each setText fires the watchers, so the button and tip update for the new values; the card's
     * address is not copied.
     */
    public void setCardInfo(IDCardInfo cardInfo) {
        idCardInput.setText(cardInfo.getIDcard());
        nameInput.setText(cardInfo.getName());

    }

    @Override
    public void onFinishLoad() {
        hideLoading();
    }

    /**
     * Acts only when the identity check is off; with it on, onCheckResult drives navigation.
     */
    @Override
    public void onVerifyResult(boolean success) {
        hideLoading();
        if (!SdkConfig.getInstance().getConfig().getOcr().isCheckIdInfo()) {
            goNext();
        }
    }

    /**
     * Any success moves on without looking at response.code; a failure shows response.message.
     */
    @Override
    public void onCheckResult(boolean success, BaseResponse response) {
        hideLoading();
        if (success) {
            goNext();
        } else {
            showDialog(response.message);
        }
    }

}
