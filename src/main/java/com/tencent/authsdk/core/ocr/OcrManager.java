package com.tencent.authsdk.core.ocr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.tencent.authsdk.config.SdkConfig;
import com.tencent.authsdk.core.ocr.model.BaseResponse;
import com.tencent.authsdk.core.ocr.model.IdCardResult;
import com.tencent.authsdk.core.ocr.model.OcrTokenResult;
import com.tencent.authsdk.request.RequestManager;
import com.tencent.authsdk.util.ResUtil;

import org.json.JSONObject;

/**
 * 身份证OCR与实名核验请求，结果在主线程回调
 */
public class OcrManager {
    private static OcrManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String name;
    private String idCard;
    private String address;

    public interface OcrListener {
        default void onFinishLoad() {
        }

        default void onVerifyResult(boolean success) {
        }

        void onCheckResult(boolean success, BaseResponse response);
    }

    private OcrManager() {
    }

    public static synchronized OcrManager getInstance() {
        if (instance == null) {
            instance = new OcrManager();
        }
        return instance;
    }

    /**
     * 保存待核验的身份信息
     */
    public void setIdInfo(String name, String idCard, String address) {
        this.name = name;
        this.idCard = idCard;
        this.address = address;
    }

    public void uploadImage(byte[] data, String ext, OcrListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("Image", Base64.encodeToString(data, Base64.NO_WRAP));
            body.put("Ext", ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        send("OcrUpload", body, new OcrTokenResult(), listener);
    }

    public void requestOcrResult(int side, String token, OcrListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("OcrToken", token);
            body.put("Side", side);
        } catch (Exception e) {
            e.printStackTrace();
        }
        send("OcrResult", body, new IdCardResult(), listener);
    }

    public void checkIdInfo(OcrListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("Name", name);
            body.put("IdCard", idCard);
            body.put("Address", address);
        } catch (Exception e) {
            e.printStackTrace();
        }
        send("CheckIdInfo", body, new BaseResponse(), listener);
    }

    private void send(final String apiName, final JSONObject body, final BaseResponse result,
                      final OcrListener listener) {
        new Thread() {
            @Override
            public void run() {
                JSONObject response = null;
                try {
                    body.put("Token", SdkConfig.getAuthConfig().getToken());
                    response = RequestManager.getInstance().post(apiName, body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response == null) {
                    Context context = SdkConfig.getInstance().context;
                    result.code = -840;
                    result.message = context.getString(ResUtil.getResId(context, "string", "sdk_network_error_tips"));
                } else {
                    result.code = response.optInt("ErrorCode", -840);
                    result.message = response.optString("ErrorMsg");
                    if (result instanceof OcrTokenResult) {
                        ((OcrTokenResult) result).token = response.optString("OcrToken");
                    } else if (result instanceof IdCardResult) {
                        IdCardResult card = (IdCardResult) result;
                        card.name = response.optString("Name");
                        card.idCard = response.optString("IdCard");
                        card.address = response.optString("Address");
                        card.authority = response.optString("Authority");
                        card.validDate = response.optString("ValidDate");
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinishLoad();
                        listener.onCheckResult(result.code == 0, result);
                    }
                });
            }
        }.start();
    }
}
