package com.tencent.authsdk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.tencent.authsdk.IDCardInfo;
import com.tencent.authsdk.b.CameraManager;
import com.tencent.authsdk.config.SdkConfig;
import com.tencent.authsdk.ocrresult.OcrCameraController;
import com.tencent.authsdk.util.ResUtil;

/**
 * 身份证拍摄识别页面
 */
public class CameraActivity extends Activity {
    private OcrCameraController controller;
    private ProgressDialog loadingDialog;
    // 0 预览中，1 拍照识别中
    private int state = 0;
    private int failCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId(this, "layout", "sdk_activity_camera"));
        SurfaceView previewView = findViewById(ResUtil.getResId(this, "id", "sdk_activity_camera_preview"));
        controller = new OcrCameraController(this, previewView);
        findViewById(ResUtil.getResId(this, "id", "sdk_activity_camera_shutter")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 1 || CameraManager.getInstance().getCamera() == null) {
                    return;
                }
                state = 1;
                // 按身份证比例（85.6 x 54）裁剪照片中间区域
                Camera.Size size = CameraManager.getInstance().getPictureSize();
                int width = size.height * 9 / 10;
                controller.takePicture(new Point(width, width * 54 / 86));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
        controller.release();
    }

    public int getState() {
        return state;
    }

    public void onPreviewStarted() {
        state = 0;
    }

    public void onCameraError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    public void onPictureCaptured(String file) {
        state = 1;
        controller.recognizeAndUpload(file);
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog.show(this, null, "识别中...", true, false);
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void onOcrResult(boolean success, IDCardInfo cardInfo, String reason) {
        hideLoading();
        Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
        state = 0;
        if (success && controller.hasCapturedSide()) {
            // 人像面完成，继续拍摄国徽面
            controller.switchSide();
        } else if (success) {
            Intent intent = new Intent();
            intent.putExtra("idcard_info", cardInfo);
            if (getCallingActivity() != null) {
                setResult(RESULT_OK, intent);
            } else {
                startActivity(intent.setClass(this, IdcardOcrResultActivity.class));
            }
            finish();
            return;
        } else if (++failCount > SdkConfig.getAuthConfig().getLimitRetryTime()) {
            // 多次识别失败，转手动输入
            if (getCallingActivity() == null) {
                startActivity(new Intent(this, IdcardOcrResultActivity.class));
            }
            finish();
            return;
        }
        controller.startPreview();
    }
}
