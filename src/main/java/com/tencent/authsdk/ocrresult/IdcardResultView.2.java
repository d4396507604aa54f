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
import com.tencent.authsdk.activity.IdentityDetectActivity;
import com.tencent.authsdk.b.DeviceInfo;
import com.tencent.authsdk.core.net.model.BaseResponse;
import com.tencent.authsdk.core.net.service.ActionConfigLoader;
import com.tencent.authsdk.core.net.service.ConfigLoadListener;
import com.tencent.authsdk.config.SdkConfig;
import com.tencent.authsdk.util.IdcardValidator;
import com.tencent.authsdk.util.NetworkUtil;
import com.tencent.authsdk.util.ResUtil;

public class IdcardResultView extends BasePresenter implements ConfigLoadListener {
    EditText nameEdit;
    EditText idcardEdit;
    private EditText addressEdit;
    private LinearLayout addressLayout;
    private Button nextButton;
    private TextView frontTipView;
    private TextView idTipView;
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtil.isNetworkAvailable(activity)) {
                Toast.makeText(activity, ResUtil.getIdentifier(activity, "string", "sdk_network_error_tips"), Toast.LENGTH_SHORT).show();
                return;
            }
            DeviceInfo.getInstance(activity).reportEvent("ocrresults.next", 4);
            if (submitInput()) {
                showProgress();
                return;
            } else if (SdkConfig.getInstance().getConfig().getOcr().isCheckIdInfo()) {
                showProgress();
                ActionConfigLoader.getInstance().loadConfig(IdcardResultView.this);
                return;
            }

            goToDetect();
        }
    };
    private TextWatcher idcardWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            DeviceInfo.getInstance(activity).reportEvent("ocrresults.modify", 4);
            refreshNextButton();
            refreshIdTip();
        }
    };

    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            DeviceInfo.getInstance(activity).reportEvent("ocrresults.modify", 4);
            refreshNextButton();
        }
    };

    public IdcardResultView(IdcardOcrResultActivity mActivity) {
        super(mActivity);
    }

    private void showAlert(String msg) {
        new AlertDialog.Builder(this.activity).setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }

    private void initViews() {
        ViewStub viewStub = (ViewStub) activity.findViewById(ResUtil.getIdentifier(activity.getApplicationContext(), "id", "sdk_activity_idcard_result_front"));
        viewStub.inflate();
        nameEdit = (EditText) activity.findViewById(ResUtil.getIdentifier(activity.getApplicationContext(), "id", "sdk_activity_idcard_result_name"));
        nameEdit.addTextChangedListener(nameWatcher);
        idcardEdit = (EditText) activity.findViewById(ResUtil.getIdentifier(activity.getApplicationContext(), "id", "sdk_activity_idcard_result_idcard"));
        idcardEdit.addTextChangedListener(idcardWatcher);
        addressEdit = (EditText) activity.findViewById(ResUtil.getIdentifier(activity.getApplicationContext(), "id", "sdk_activity_idcard_result_address"));
        addressLayout = (LinearLayout) activity.findViewById(ResUtil.getIdentifier(activity.getApplicationContext(), "id", "sdk_activity_idcard_result_addressLayout"));
        if (!SdkConfig.getInstance().getConfig().getOcr().isAddress())
            addressLayout.setVisibility(View.GONE);

        nextButton = (Button) activity.findViewById(ResUtil.getIdentifier(activity.getApplicationContext(), "id", "sdk_activity_idcard_result_btn_next"));
        nextButton.setOnClickListener(nextClickListener);
        frontTipView = (TextView) activity.findViewById(ResUtil.getIdentifier(activity.getApplicationContext(), "id", "sdk_activity_idcard_result_front_tip"));
        frontTipView.setText(SdkConfig.getSetting().frontTip);
        idTipView = (TextView) activity.findViewById(ResUtil.getIdentifier(activity.getApplicationContext(), "id", "sdk_activity_id_card_tip"));
        try {
            if (activity.getIntent().getExtras().containsKey("idcard_info")) {
                IDCardInfo idCardInfo = activity.getIntent().getExtras().getParcelable("idcard_info");
                if (idCardInfo != null) {
                    idcardEdit.setText(idCardInfo.getIDcard());
                    nameEdit.setText(idCardInfo.getName());
                    addressEdit.setText(idCardInfo.getIDcard_address());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        applyEditPermissions();
        DeviceInfo.getInstance(activity).reportEvent("ocrresults", 3);
    }

    private boolean submitInput() {
        submit(nameEdit.getText().toString(), idcardEdit.getText().toString(), addressEdit.getText().toString());
        return true;
    }

    private void applyEditPermissions() {
        String permissionsType = SdkConfig.getInstance().getConfig().getOcr().getAllowModifyType();
        boolean nameEdit = (permissionsType.charAt(0) + "").equals("0");
        boolean idcardEdit = (permissionsType.charAt(1) + "").equals("0");
        boolean addressEdit = (permissionsType.charAt(2) + "").equals("0");
        if (!nameEdit && !idcardEdit) {
            if (addressLayout.getVisibility() == View.INVISIBLE || !addressEdit) {
                frontTipView.setText("请确认您的身份信息，若有误请重新拍照");
            }
        }

        boolean editEnable = idcardEdit;
        this.idcardEdit.setEnabled(editEnable);
        this.idcardEdit.setFocusableInTouchMode(editEnable);
        this.idcardEdit.setTextColor(editEnable ? activity.getResources().getColor(ResUtil.getIdentifier(activity, "color", "sdk_ocr_result_txt_color")) : activity.getResources().getColor(ResUtil.getIdentifier(activity, "color", "sdk_ocr_result_tip_txt_color")));

        editEnable = nameEdit;
        this.nameEdit.setEnabled(editEnable);
        this.nameEdit.setFocusableInTouchMode(editEnable);
        this.nameEdit.setTextColor(editEnable ? activity.getResources().getColor(ResUtil.getIdentifier(activity, "color", "sdk_ocr_result_txt_color")) : activity.getResources().getColor(ResUtil.getIdentifier(activity, "color", "sdk_ocr_result_tip_txt_color")));

        editEnable = addressEdit;
        this.addressEdit.setEnabled(editEnable);
        this.addressEdit.setFocusableInTouchMode(editEnable);
        this.addressEdit.setTextColor(editEnable ? activity.getResources().getColor(ResUtil.getIdentifier(activity, "color", "sdk_ocr_result_txt_color")) : activity.getResources().getColor(ResUtil.getIdentifier(activity, "color", "sdk_ocr_result_tip_txt_color")));
    }

    private boolean checkInputValid() {
        boolean showProgress = activity.isProgressShowing();
        if (showProgress) {
            return false;
        } else {
            return !TextUtils.isEmpty(nameEdit.getText().toString().trim())
                    && !TextUtils.isEmpty(idcardEdit.getText().toString().trim())
                    && IdcardValidator.isValidName(nameEdit.getText().toString().trim())
                    && IdcardValidator.isValidIdcard(idcardEdit.getText().toString().trim());
        }
    }

    private void refreshNextButton() {
        boolean buttonEnabled = checkInputValid();
        nextButton.setEnabled(buttonEnabled);
    }

    private void refreshIdTip() {
        boolean validIdNum = !TextUtils.isEmpty(idcardEdit.getText().toString().trim())
                && IdcardValidator.isValidIdcard(idcardEdit.getText().toString().trim());
        idTipView.setText(validIdNum ? "" : "身份证号有误，请确认后重新输入");
    }

    @Override
    public void onFinishLoad() {
        hideProgress();
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        initViews();
    }

    @Override
    public void onVerifyResult(boolean result) {
        hideProgress();
        if (SdkConfig.getInstance().getConfig().getOcr().isCheckIdInfo())
            ActionConfigLoader.getInstance().loadConfig(this);
        else
            goToDetect();
    }

    @Override
    public void onCheckResult(boolean result, BaseResponse response) {
        hideProgress();
        if (result) {
            if (response.code == 0)
                goToDetect();
        } else {
            showAlert(response.message);
        }
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void goToDetect() {
        String name = nameEdit.getText().toString();
        String id = idcardEdit.getText().toString();
        this.hideKeyboard();
        boolean isNameValidate = checkName(name);
        boolean isIdValidate = checkIdcard(id);
        if (isNameValidate && isIdValidate) {
            if (SdkConfig.getSetting().duplicateCheck
                    && isDuplicate(name, id)) {
                Toast.makeText(this.activity, SdkConfig.getSetting().duplicateMessage,
                        Toast.LENGTH_SHORT).show();
                this.activity.finish();
            } else {
                SdkConfig.put("name", name);
                SdkConfig.put("idcard", id);
                Intent intent = new Intent(activity, IdentityDetectActivity.class);
                activity.startActivity(intent);
            }
        }
    }
}
