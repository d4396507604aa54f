/*
 * Shows the name, ID number and optional address read from an ID card so the user can confirm or
 * edit them, then moves on to ActionRecordActivity. onCreateView inflates the layout stub, fills
 * the fields from the intent's idcard_info extra and locks fields according to the allowModifyType
 * config. Text watchers keep the next button enabled only for a valid name and ID number, and show
 * an error tip for a bad ID. The next button submits the input and, depending on config, waits for
 * OcrManager's check callbacks before goToDetect stores name and ID in SdkConfig and starts the
 * next screen.
 */
package com.tencent.authsdk.ocrresult;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.authsdk.IDCardInfo;
import com.tencent.authsdk.activity.IdcardOcrResultActivity;
import com.tencent.authsdk.activity.ActionRecordActivity;
import com.tencent.authsdk.b.DeviceInfo;
import com.tencent.authsdk.core.ocr.OcrManager;
import com.tencent.authsdk.core.ocr.model.BaseResponse;
import com.tencent.authsdk.config.SdkConfig;
import com.tencent.authsdk.util.IdcardValidator;
import com.tencent.authsdk.util.NetworkUtil;
import com.tencent.authsdk.util.ResUtil;

/**
 * Passed as the OcrListener to OcrManager.checkIdInfo, so the check and verify callbacks below
 * come back to this object.
 */
public class IdcardResultView extends BasePresenter implements OcrManager.OcrListener {
    /**
     * Both fields are null until onCreateView runs initViews, which binds them and attaches the
     * watchers.
     */
    EditText    nameEdit;
    EditText    idcardEdit;

    private EditText addressEdit;
    private Button   nextButton;
    private TextView frontTipView;
    private TextView idTipView;
    private LinearLayout addressLayout;


    /**
     * Nothing is submitted offline: without a network only a toast is shown and no event is
     * reported.
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NetworkUtil.isNetworkAvailable(activity)) {
                DeviceInfo.getInstance(activity)
                        .reportEvent("ocrresults.next", 4);
                boolean valid = submitInput();
                if (valid) {
                    showLoading();
                } else {
                    if (SdkConfig.getInstance().getConfig().getOcr().isCheckIdInfo()) {
                        showLoading();
                        OcrManager.getInstance().checkIdInfo(IdcardResultView.this);
                    } else {
                        goToDetect();
                    }
                }
            } else {
                Toast.makeText(activity, ResUtil.getResId(activity, "string",
                        "sdk_network_error_tips"),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Fires after every edit, including the setText prefill in initViews. Each change reports a
     * modify event and re-runs both the button check and the ID tip.
     */
    private TextWatcher    idcardWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            DeviceInfo.getInstance(activity)
                    .reportEvent("ocrresults.modify", 4);
            refreshNextButton();
            refreshIdTip();
        }
    };
    /**
     * Unlike the ID watcher, this only refreshes the button, since the ID tip does not depend on
     * the name.
     */
    private TextWatcher    nameWatcher   = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            DeviceInfo.getInstance(activity)
                    .reportEvent("ocrresults.modify", 4);
            refreshNextButton();
        }
    };

    public IdcardResultView(IdcardOcrResultActivity activity) {
        super(activity);
    }

    /**
     * Title and button labels are fixed literals; onCheckResult uses this to show the server's
     * message when the identity check fails.
     */
    private void showAlert(String alert) {
        new AlertDialog.Builder(activity).setTitle("提示")
                .setMessage(alert)
                .setPositiveButton("确定", null).show();
    }

    /**
     * Must run before any other method that touches the fields, since they stay null until the
     * stub is inflated here.
     */
    private void initViews() {
        ViewStub stub = activity.findViewById(ResUtil.getResId(activity.getApplicationContext(), "id", "sdk_activity_idcard_result_front"));
        // The fields live inside the stub's layout, so finding them before this inflate would
        // return null.
        stub.inflate();
        nameEdit = activity.findViewById(ResUtil.getResId(activity.getApplicationContext(), "id", "sdk_activity_idcard_result_name"));
        nameEdit.addTextChangedListener(nameWatcher);

        idcardEdit = activity.findViewById(ResUtil.getResId(activity.getApplicationContext(),
                "id", "sdk_activity_idcard_result_idcard"));
        idcardEdit.addTextChangedListener(idcardWatcher);

        addressEdit = activity.findViewById(ResUtil.getResId(activity.getApplicationContext(),
                "id", "sdk_activity_idcard_result_address"));
        addressLayout = activity.findViewById(ResUtil.getResId(activity.getApplicationContext(),
                "id", "sdk_activity_idcard_result_addressLayout"));
        // Hiding the row still leaves addressEdit bound; applyEditPermissions treats a hidden row
        // as not editable when it chooses the tip.
        if (!SdkConfig.getInstance().getConfig().getOcr().isAddress()) {
            addressLayout.setVisibility(View.GONE);
        }

        nextButton = activity.findViewById(ResUtil.getResId(activity.getApplicationContext(),
                "id", "sdk_activity_idcard_result_btn_next"));
        nextButton.setOnClickListener(nextClickListener);
        frontTipView = activity.findViewById(ResUtil.getResId(activity.getApplicationContext(),
                "id", "sdk_activity_idcard_result_front_tip"));
        frontTipView.setText(SdkConfig.getUiSettings().ocrResultTip);

        idTipView = activity.findViewById(ResUtil.getResId(activity.getApplicationContext(),
                "id", "sdk_activity_id_card_tip"));

        // getExtras returns null when the intent carries no extras, so that case lands in the
        // catch and the fields just stay empty.
        boolean needFillInfo = false;
        try {
            needFillInfo = activity.getIntent().getExtras().containsKey("idcard_info");
            if (needFillInfo) {
                IDCardInfo idCardInfo = activity.getIntent().getExtras().getParcelable("idcard_info");
                if (idCardInfo != null) {
                    // setText fires the watchers, so prefilling already enables the button and
                    // sets the ID tip for the OCR values.
                    idcardEdit.setText(idCardInfo.getIDcard());
                    nameEdit.setText(idCardInfo.getName());
                    addressEdit.setText(idCardInfo.getIDcard_address());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the prefill, so locked fields still show the recognized text, only greyed and
        // not focusable.
        applyEditPermissions();

        DeviceInfo.getInstance(activity)
                .reportEvent("ocrresults", 3);
    }

    private boolean submitInput() {
        boolean waitVerify = verifyInput(nameEdit.getText().toString(), idcardEdit.getText()
                .toString(), addressEdit.getText().toString());
        if (waitVerify) {
            return waitVerify;
        }
        return true;
    }

    /**
     * Reads allowModifyType as one flag character per field, in the order name, ID, address, where
     * '0' means editable; the string needs at least three characters. Example: "101" leaves only
     * the ID number editable, while "111" with the address row hidden swaps in the
     * confirm-or-retake tip.
     */
    private void applyEditPermissions() {
        String permissions = SdkConfig.getInstance().getConfig().getOcr().getAllowModifyType();
        boolean isNameEditable = permissions.charAt(0) == '0';
        boolean isIdcardEditable = permissions.charAt(1) == '0';
        boolean isAddressEditable = permissions.charAt(2) == '0';
        // The address counts as locked when its row is hidden, so the retake tip shows whenever
        // nothing visible can be edited.
        if (!isNameEditable && !isIdcardEditable &&
                ((addressLayout.getVisibility() == View.GONE) || !isAddressEditable)) {
            frontTipView.setText("请确认您的身份信息，若有误请重新拍照");
        }
        // Each field gets the same treatment: enabled and focusable only when editable, with the
        // normal text colour if editable and the tip colour otherwise.
        idcardEdit.setEnabled(isIdcardEditable);
        idcardEdit.setFocusableInTouchMode(isIdcardEditable);
        idcardEdit.setTextColor(isIdcardEditable ? activity.getResources()
                .getColor(ResUtil.getResId(activity, "color", "sdk_ocr_result_txt_color")) :
                activity.getResources().getColor(ResUtil.getResId(activity, "color", "sdk_ocr_result_tip_txt_color")));

        nameEdit.setEnabled(isNameEditable);
        nameEdit.setFocusableInTouchMode(isNameEditable);
        nameEdit.setTextColor(isNameEditable ? activity.getResources()
                .getColor(ResUtil.getResId(activity, "color", "sdk_ocr_result_txt_color")) :
                activity.getResources().getColor(ResUtil.getResId(activity, "color", "sdk_ocr_result_tip_txt_color")));

        addressEdit.setEnabled(isAddressEditable);
        addressEdit.setFocusableInTouchMode(isAddressEditable);
        addressEdit.setTextColor(isAddressEditable ? activity.getResources()
                .getColor(ResUtil.getResId(activity, "color", "sdk_ocr_result_txt_color")) :
                activity.getResources().getColor(ResUtil.getResId(activity, "color", "sdk_ocr_result_tip_txt_color")));
    }


    /**
     * Called on every edit, so the button always mirrors checkInputValid.
     */
    private void refreshNextButton() {
        boolean isValid = checkInputValid();
        nextButton.setEnabled(isValid);
    }

    /**
     * An empty or whitespace-only ID also shows the error; only an ID that passes IdcardValidator
     * clears it.
     */
    private void refreshIdTip() {
        boolean isValid = !TextUtils.isEmpty(idcardEdit.getText().toString().trim());
        isValid = isValid && IdcardValidator.isValidIdCard(idcardEdit.getText().toString().trim());
        if (isValid) {
            idTipView.setText("");
        } else {
            idTipView.setText("身份证号有误，请确认后重新输入");
        }
    }

    /**
     * Returns false while the activity reports it is processing, so the button stays disabled
     * during a request. Both values are trimmed before the empty check and the validators, so "  "
     * counts as empty.
     */
    private boolean checkInputValid() {
        if (activity.isProcessing()) {
            return false;
        }
        boolean isValid = !TextUtils.isEmpty(nameEdit.getText().toString().trim())
                && !TextUtils.isEmpty(idcardEdit.getText().toString().trim())
                && IdcardValidator.isValidName(nameEdit.getText().toString().trim())
                && IdcardValidator.isValidIdCard(idcardEdit.getText().toString().trim());
        return isValid;
    }

    /**
     * OcrListener callback that only clears the loading indicator.
     */
    @Override
    public void onFinishLoad() {
        hideLoading();
    }

    /**
     * Views are built here rather than in the constructor, so nothing in this class works before
     * the host calls onCreateView.
     */
    @Override
    public void onCreateView(Bundle savedInstanceState) {
        initViews();
    }

    /**
     * Once verification finishes, this either starts the server identity check, whose answer
     * arrives in onCheckResult, or goes straight to goToDetect.
     */
    @Override
    public void onVerifyResult(boolean success) {
        hideLoading();
        if (SdkConfig.getInstance().getConfig().getOcr().isCheckIdInfo()) {
            OcrManager.getInstance().checkIdInfo(this);
        } else {
            goToDetect();
        }
    }

    /**
     * Navigation happens only on success with code 0; a failure shows response.message in a
     * dialog.
     */
    @Override
    public void onCheckResult(boolean success, BaseResponse response) {
        hideLoading();
        if (success) {
            // code == 0说明身份证实名核验通过
            if (response.code == 0) {
                goToDetect();
            }
        } else {
            showAlert(response.message);
        }
    }

    /**
     * Uses the decor view's window token, so the keyboard closes whichever field has focus.
     */
    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Reads the raw, untrimmed text, unlike checkInputValid, and stores exactly that in SdkConfig
     * under "name" and "idcard".
     */
    protected void goToDetect() {
        String name = nameEdit.getText().toString();
        String idcard = idcardEdit.getText().toString();
        hideKeyboard();
        boolean isNameValid = validateName(name);
        boolean isIdValid = validateIdCard(idcard);
        if (isNameValid && isIdValid) {
            // When history checking is on and this identity matches the previous one, the flow
            // ends with the configured tip and the activity finishes instead of moving on.
            if (SdkConfig.getUiSettings().checkIdentityHistory && isSameAsPrevious(name, idcard)) {
                Toast.makeText(activity, SdkConfig.getUiSettings().identityHistoryTip, Toast.LENGTH_SHORT)
                        .show();
                activity.finish();
            } else {
                SdkConfig.put("name", name);
                SdkConfig.put("idcard", idcard);
                Intent intent = new Intent(activity, ActionRecordActivity.class);
                activity.startActivity(intent);
            }
        }
    }
}
