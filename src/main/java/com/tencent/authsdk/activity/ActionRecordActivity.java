/*
 * Runs the action-liveness recording screen. It binds the views, creates the live manager and an
 * ActionRecognizer that records the camera preview to a file, and fetches the action sequence from
 * ActionConfigLoader while a loading dialog is shown. Recognizer callbacks move the screen through
 * numbered UI states in updateState, from framing the face (0–2) through a countdown (3) to
 * prompting two actions (4). After both prompts play, recognition stops and the video path goes to
 * LiveDetectActivity; keepVideo decides whether the file survives onDestroy. Pausing stops the
 * recognizer and finishes the activity, and errors end it through a toast or a retry/exit dialog.
 */
package com.tencent.authsdk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.authsdk.R;
import com.tencent.authsdk.b.DeviceInfo;
import com.tencent.authsdk.core.network.response.ActionResponse;
import com.tencent.authsdk.core.ocr.model.BaseResponse;
import com.tencent.authsdk.core.network.ActionConfigLoader;
import com.tencent.authsdk.camera.preview.ActionRecognizer;
import com.tencent.authsdk.config.AuthConfig;
import com.tencent.authsdk.config.SdkConfig;
import com.tencent.authsdk.util.DialogFactory;
import com.tencent.authsdk.util.FileUtil;
import com.tencent.authsdk.util.ResUtil;
import com.tencent.authsdk.widget.GifView;
import com.tencent.authsdk.widget.LoadingTextView;
import com.tencent.authsdk.widget.RecordMaskView;
import com.tencent.authsdk.widget.SongTextView;
import com.ulsee.sdk.actionlive.ULSeeActionLiveManager;

import java.io.File;

/**
 * 动作活体录制页面
 */
public class ActionRecordActivity extends BaseSdkActivity implements ActionRecognizer.ActionRecognizerListener {
    // View
    private View activityView;
    private View rootView;
    private SurfaceView previewView;
    private RecordMaskView maskView;
    private SongTextView verifyCodeView;
    private GifView eyeGifView;
    private LoadingTextView trackTipsView;
    private TextView errorTipsView;

    // 录制实例
    private ULSeeActionLiveManager liveManager;
    private ActionRecognizer recognizer;

    /**
     * Retry/exit dialog built by showErrorDialog; its callback's onReset clears it, and onDestroy
     * dismisses it if it is still set.
     */
    private Dialog errorDialog;
    private Dialog loadingDialog;
    /**
     * Callback object created on the first error and reused for later dialogs, with its texts
     * refilled on each call.
     */
    private AuthConfig.ActionConfig timeoutCallback;

    /**
     * Last state applied by updateState; -1 matches no case value, so the first updateState(0)
     * from onResume always takes effect.
     */
    private int currentState = -1;
    private int whiteColor;
    private int redColor;
    private int blueColor;
    /**
     * Action codes from the loaded config; onActionPromptStart reads indices 0 and 1, and
     * getActionName maps 1 to the mouth prompt and 2 to the blink prompt.
     */
    private int[] actionSequence;
    /**
     * Recording target created in setupRecognizer; onDestroy deletes it unless keepVideo is set.
     */
    private File videoFile;
    /**
     * Set only in goToLiveDetect, so the recording outlives this activity only when it has been
     * handed on.
     */
    private boolean keepVideo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResId(context, "layout", "sdk_activity_action_record"));

        // 更新标题
        setTitleText(SdkConfig.getAuthConfig().getConfig().getCommon().getNavTitle().getLivingbodyTitle());

        // 启用标题栏
        setTitleBarEnabled(true);

        int id = ResUtil.getResId(context, "color", "sdk_white");
        getWindow().setBackgroundDrawableResource(id);

        //录制，预览实例
        liveManager = new ULSeeActionLiveManager(this);

        // The result is only logged; a false value does not stop the setup that follows.
        boolean isInit =liveManager.a("YOUR_ULSEE_KEY", "YOUR_ULSEE_SIGNATURE");

        if (!isInit) {
            Log.e("Tencent-tag", "ulSee.init 初始化失败");
        }
        // setupRecognizer must run before loadActionSequence, because the load listener uses
        // recognizer and dismisses the loading dialog that setupRecognizer shows.
        setupRecognizer();

        loadActionSequence();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends it instead of pausing it: the recognizer stops and the activity
        // finishes, so a recording never resumes after a pause.
        recognizer.stop();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts the UI back in its initial framing state before the recognizer begins delivering
        // callbacks.
        updateState(0);
        recognizer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        verifyCodeView.cancelAnimation();
        recognizer.release();

        // Unless goToLiveDetect handed the video on, the partial recording is removed.
        if (!keepVideo) {
            FileUtil.deleteFile(videoFile.getAbsolutePath());
        }
    }

    /**
     * 状态变更，切换UI
     *
     * @param state 当前状态
     */
    private void updateState(int state) {
        // Repeated callbacks for the same state skip the view updates; for example, onFacePosition
        // fires for every tracked frame.
        if (currentState == state) {
            return;
        }
        currentState = state;

        String stateTips = "";
        switch (currentState) {
            // State 0, initial: all hints are hidden and the mask shows mode 0 with a red
            // steadiness tip.
            case 0:
                verifyCodeView.setVisibility(View.GONE);
                eyeGifView.setVisibility(View.GONE);
                trackTipsView.setVisibility(View.GONE);
                maskView.setMode(0);
                errorTipsView.setTextColor(redColor);
                stateTips = "请避免镜头晃动";
                errorTipsView.setText(stateTips);
                break;
            // State 1, face missing or pose wrong: same tip as state 0, with mask mode 2.
            case 1:
                verifyCodeView.setVisibility(View.GONE);
                eyeGifView.setVisibility(View.GONE);
                trackTipsView.setVisibility(View.GONE);
                maskView.setMode(2);
                errorTipsView.setTextColor(redColor);
                stateTips = "请避免镜头晃动";
                errorTipsView.setText(stateTips);
                break;
            // State 2, face tracked: the eye GIF appears (onFacePosition moves it) along with a
            // blue tip to face the frame.
            case 2:
                verifyCodeView.setVisibility(View.GONE);
                eyeGifView.setVisibility(View.VISIBLE);
                eyeGifView.setMovieResource(R.drawable.sdk_eye);
                trackTipsView.setVisibility(View.GONE);
                maskView.setMode(3);
                errorTipsView.setTextColor(blueColor);
                stateTips = "请保持正脸对准框内";
                errorTipsView.setText(stateTips);
                break;
            // State 3, countdown: the track tips view and the half-transparent activity view are
            // shown; the tip text set by the previous state stays.
            case 3:
                verifyCodeView.setVisibility(View.GONE);
                eyeGifView.setVisibility(View.GONE);
                trackTipsView.setVisibility(View.VISIBLE);
                maskView.setMode(3);
                errorTipsView.setTextColor(blueColor);
                activityView.setAlpha(0.5f);
                activityView.setVisibility(View.VISIBLE);
                break;
            // State 4, action prompt: only the animated prompt text is shown, under a blue
            // instruction.
            case 4:
                verifyCodeView.setVisibility(View.VISIBLE);
                eyeGifView.setVisibility(View.GONE);
                trackTipsView.setVisibility(View.GONE);
                maskView.setMode(3);
                errorTipsView.setTextColor(blueColor);
                stateTips = "请做出以下动作";
                errorTipsView.setText(stateTips);
                break;
            // State 5, recognition finished: all hints are hidden and the mask shows mode 1; the
            // tip text is left as it was, in red.
            case 5:
                verifyCodeView.setVisibility(View.GONE);
                eyeGifView.setVisibility(View.GONE);
                trackTipsView.setVisibility(View.GONE);
                maskView.setMode(1);
                errorTipsView.setTextColor(redColor);
                break;
            default:
                break;
        }
    }


    /**
     * Any code other than 1 or 2 yields an empty prompt.
     */
    private String getActionName(int action) {
        String result = "";
        if (action == 1) {
            result = "张张嘴";
        } else if (action == 2) {
            result = "眨眨眼";
        }
        return result;
    }

    /**
     * 设置活体识别器和录制参数
     */
    private void setupRecognizer() {
        // 查找界面元素
        bindViews();

        // Colors are resolved once here and reused by updateState for the tip text.
        Resources res = getResources();
        whiteColor = res.getColor(ResUtil.getResId(context, "color", "sdk_white"));
        redColor = res.getColor(ResUtil.getResId(context, "color", "sdk_red"));
        blueColor = getResources().getColor(ResUtil.getResId(context, "color", "sdk_blue_tips_color"));

        // 获取当前窗口方向
        int rotation = getWindow().getWindowManager().getDefaultDisplay().getRotation();

        // 准备录制文件
        videoFile = FileUtil.createFile(2);


        // 显示加载框
        showLoadingDialog();

        recognizer = new ActionRecognizer(liveManager);
        recognizer.setListener(this);

        // 设置预览与录制路径
        recognizer.setup(previewView, rotation, videoFile.getAbsolutePath());

        // Marked unready until loadActionSequence receives the sequence and sets it to true.
        recognizer.setActionSequenceReady(false);
        // The recognizer gets the preview surface's lifecycle callbacks.
        previewView.getHolder().addCallback(recognizer);
        previewView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        previewView.setKeepScreenOn(true);
        previewView.setFocusable(true);

        // 未完成录制时退出则删除录制文件
        keepVideo = false;
    }

    /**
     * Each view is looked up by resource name through ResUtil, so the ids are resolved at runtime.
     */
    private void bindViews() {
        int id;
        rootView = findViewById(ResUtil.getResId(context, "id", "sdk_activity_record_root"));
        id = ResUtil.getResId(context, "id", "sdk_activity_record_preview");
        previewView = findViewById(id);
        id = ResUtil.getResId(context, "id", "sdk_activity_record_mask");
        maskView = findViewById(id);
        id = ResUtil.getResId(context, "id", "sdk_activity_record_verity_code");
        verifyCodeView = findViewById(id);
        id = ResUtil.getResId(context, "id", "sdk_activity_record_eye_gif");
        eyeGifView = findViewById(id);
        id = ResUtil.getResId(context, "id", "sdk_activity_record_track_tips");
        trackTipsView = findViewById(id);
        id = ResUtil.getResId(context, "id", "sdk_activity_record_error_tips");
        errorTipsView = findViewById(id);
        id = ResUtil.getResId(context, "id", "sdk_activity_view");
        activityView = findViewById(id);
    }

    /**
     * 加载动作序列，失败时提示并退出
     */
    private void loadActionSequence() {
        ActionConfigLoader loader = ActionConfigLoader.getInstance();
        loader.load(new ActionConfigLoader.ConfigLoadListener() {
            @Override
            public void onConfigLoaded(boolean success, BaseResponse response) {
                // Dismissed on both success and failure.
                dismissLoadingDialog();
                if (!success) {
                    String errorTips;
                    // A null response is shown with the generic network error text; otherwise the
                    // response's own message is shown before the screen closes.
                    if (response == null) {
                        errorTips = getResources()
                                .getString(ResUtil.getResId(ActionRecordActivity.this, "string", "sdk_network_error_tips"));
                    } else {
                        errorTips = response.message;
                    }
                    Toast.makeText(ActionRecordActivity.this, errorTips, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // On success the response is cast to ActionResponse; its sequence feeds
                    // onActionPromptStart, and the recognizer is marked ready.
                    ActionResponse r = (ActionResponse) response;
                    actionSequence = r.sequence;
                    recognizer.setActionSequenceReady(true);
                }
            }
        });
    }

    /**
     * 显示加载动画
     */
    private void showLoadingDialog() {
        loadingDialog = new AlertDialog.Builder(this).create();
        loadingDialog.show();
        // Touching outside does not cancel the dialog, but a cancel (such as Back) finishes the
        // activity.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ActionRecordActivity.this.finish();
            }
        });
        int id = ResUtil.getResId(context, "layout", "sdk_view_loading_dialog");
        loadingDialog.setContentView(id);
    }


    /**
     * 关闭加载动画
     */
    private void dismissLoadingDialog() {
        // Null- and visibility-guarded so it can be called from both the load listener and
        // onDestroy; clearing the field makes later calls do nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 跳转到活体检测页面
     */
    private void goToLiveDetect() {
        // Set before finish so that onDestroy keeps the recording for LiveDetectActivity, which
        // receives its path in the video_path extra.
        keepVideo = true;
        Intent intent = new Intent(this, LiveDetectActivity.class);
        intent.putExtra("video_path", videoFile.getPath());
        startActivity(intent);
        finish();
    }

    @Override
    public void onRecognitionFinished() {
        updateState(5);
    }

    @Override
    public void onRecognitionError(int err) {
        int strId;
        // Code 1 maps to the wrong-pose message; any other code maps to the no-face message.
        switch (err) {
            case 1:
                strId = ResUtil.getResId(this, "string", "sdk_error_pose_wrong");
                break;
            default:
                strId = ResUtil.getResId(this, "string", "sdk_error_no_face");
                break;
        }
        showErrorDialog(ResUtil.getResId(this, "string", "sdk_error_title"), strId);
    }

    @Override
    public void onPreviewSizeChanged(Camera.Size size) {
        // Keeps the view height and sets the width from the preview's height-to-width ratio: a
        // 640x480 preview in a 1280-pixel-high view gives 480*1280/640 = 960 pixels wide.
        if (size != null) {
            // 按预览比例调整宽度
            int height = previewView.getHeight();
            int width = Math.round(size.height * height / size.width);
            ViewGroup.LayoutParams params = previewView.getLayoutParams();
            params.height = height;
            params.width = width;
            previewView.setLayoutParams(params);
        }
    }

    @Override
    public void onErrorMessage(String message) {
        // A message from the recognizer is shown briefly, and the screen closes.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void showErrorDialog(int titleId, int messageId) {
        // No dialog is shown once the activity is finishing, for example after onPause.
        if (isFinishing()) {
            return;
        }

        // 显示弹出框
        if (timeoutCallback == null) {
            // onStart reports the cancel event and exits; onStop retries recognition and reports
            // the ok event; onReset dismisses and drops the current dialog.
            timeoutCallback = new AuthConfig.ActionConfig() {
                @Override
                public void onStart() {
                    // 点击退出
                    DeviceInfo.getInstance(context)
                            .reportEvent("recognizing.timeout.cancel", 4);
                    finish();
                }

                @Override
                public void onStop() {
                    // 重试
                    recognizer.retry();
                    DeviceInfo.getInstance(context)
                            .reportEvent("recognizing.timeout.ok", 4);
                }

                @Override
                public void onReset() {
                    if (errorDialog != null) {
                        errorDialog.dismiss();
                        errorDialog = null;
                    }
                }
            };
        }
        // Texts are refilled on every error: label and hint get the title and message passed in,
        // while title and description get the exit and retry strings.
        timeoutCallback.label = getResources().getString(titleId);
        timeoutCallback.hint = getResources().getString(messageId);
        timeoutCallback.title = getResources().getString(ResUtil.getResId(context, "string", "sdk_error_exit"));
        timeoutCallback.description = getResources().getString(ResUtil.getResId(context, "string", "sdk_error_retry"));

        errorDialog = DialogFactory.createConfirmDialog(this, timeoutCallback);
        errorDialog.show();
    }

    @Override
    public void onFacePosition(float[] position) {
        // Called for each tracked frame before the countdown; updateState ignores the repeats.
        updateState(2);
        // 调整眼睛GIF位置
        try {
            // Centers the GIF on the first face point: point (300, 400) with a 100x60 GIF places
            // it at (250, 370). Any exception, such as a short array, is only printed.
            float x = position[0] - eyeGifView.getWidth() / 2;
            float y = position[1] - eyeGifView.getHeight() / 2;
            eyeGifView.setX(x);
            eyeGifView.setY(y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPoseWrong() {
        // A wrong pose and a missing face share state 1.
        updateState(1);
    }

    @Override
    public void onFaceNotFound() {
        updateState(1);
    }

    @Override
    public void onCountdownStart() {
        // The countdown state shows the track tips view before its loading animation starts.
        updateState(3);
        // 开始加载动画
        trackTipsView.startLoading(300L, 1000L);
    }

    @Override
    public void onActionPromptStart() {
        // Plays two prompts, for actionSequence[0] and then [1]; the second starts in the first
        // one's onFinished, so the sequence must hold at least two codes.
        updateState(4);

        verifyCodeView.setText(getActionName(actionSequence[0]));
        verifyCodeView.startAnimation(1000, 200, 2000, new SongTextView.SongTextCallback() {
            @Override
            public void onFinished() {
                //播放第二个动作提示
                verifyCodeView.setText(getActionName(actionSequence[1]));
                verifyCodeView.startAnimation(1000, 200, 2000, new SongTextView.SongTextCallback() {
                    @Override
                    public void onFinished() {
                        //提示结束后停止识别并跳转
                        recognizer.stop();
                        goToLiveDetect();
                    }
                });
            }
        });
    }
}
