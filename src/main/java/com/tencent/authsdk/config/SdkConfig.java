package com.tencent.authsdk.config;

import android.content.Context;

import com.tencent.authsdk.AuthConfig;
import com.tencent.authsdk.callback.IdentityCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK运行期配置：启动参数、后台配置与本次认证提交的信息
 */
public class SdkConfig {
    private static SdkConfig instance;

    public Context context;
    private AuthConfig authConfig;
    private IdentityCallback callback;
    private final Map<String, String> values = new HashMap<String, String>();

    private SdkConfig() {
    }

    public static synchronized SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    public void init(Context context, AuthConfig authConfig, IdentityCallback callback) {
        this.context = context;
        this.authConfig = authConfig;
        this.callback = callback;
    }

    public IdentityCallback getCallback() {
        return callback;
    }

    public static AuthConfig getAuthConfig() {
        return getInstance().authConfig;
    }

    public static Config getConfig() {
        return getAuthConfig().getConfig();
    }

    public static String getOrigin() {
        return getAuthConfig().getPackageName();
    }

    public static UiSettings getUiSettings() {
        return getConfig().uiSettings;
    }

    public static void put(String key, String value) {
        getInstance().values.put(key, value);
    }

    public static String get(String key) {
        return getInstance().values.get(key);
    }

    public static class Config {
        public String serverUrl = "https://iauth.wecity.example";
        public String appid = "";
        public boolean secondary = false;
        private final Ocr ocr = new Ocr();
        private final Common common = new Common();
        private final UiSettings uiSettings = new UiSettings();

        public Ocr getOcr() {
            return ocr;
        }

        public Common getCommon() {
            return common;
        }

        /**
         * 读取后台GetConfig返回的配置
         */
        public void load(JSONObject json) {
            if (json == null) {
                return;
            }
            serverUrl = json.optString("ServerUrl", serverUrl);
            appid = json.optString("AppId", appid);
            secondary = json.optBoolean("Secondary", secondary);
            common.navTitle.livingbodyTitle = json.optString("LivingbodyTitle", common.navTitle.livingbodyTitle);
            JSONObject o = json.optJSONObject("Ocr");
            if (o != null) {
                ocr.checkIdInfo = o.optBoolean("CheckIdInfo", ocr.checkIdInfo);
                ocr.address = o.optBoolean("Address", ocr.address);
                ocr.allowModifyType = o.optString("AllowModifyType", ocr.allowModifyType);
                ocr.hideManualInputTakePhotoBtn = o.optBoolean("HideManualInputTakePhotoBtn", ocr.hideManualInputTakePhotoBtn);
                ocr.backend = o.optBoolean("Backend", ocr.backend);
            }
            JSONObject ui = json.optJSONObject("UiSettings");
            if (ui != null) {
                uiSettings.ocrResultTip = ui.optString("OcrResultTip", uiSettings.ocrResultTip);
                uiSettings.checkIdentityHistory = ui.optBoolean("CheckIdentityHistory", uiSettings.checkIdentityHistory);
                uiSettings.identityHistoryTip = ui.optString("IdentityHistoryTip", uiSettings.identityHistoryTip);
            }
        }
    }

    public static class Ocr {
        public boolean checkIdInfo = false;
        public boolean address = true;
        // 姓名、身份证号、地址是否可修改，'0'为可修改
        public String allowModifyType = "000";
        public boolean hideManualInputTakePhotoBtn = false;
        public boolean backend = false;

        public boolean isCheckIdInfo() {
            return checkIdInfo;
        }

        public boolean isAddress() {
            return address;
        }

        public String getAllowModifyType() {
            return allowModifyType;
        }

        public boolean isHideManualInputTakePhotoBtn() {
            return hideManualInputTakePhotoBtn;
        }

        public boolean isBackend() {
            return backend;
        }
    }

    public static class Common {
        private final NavTitle navTitle = new NavTitle();

        public NavTitle getNavTitle() {
            return navTitle;
        }
    }

    public static class NavTitle {
        public String livingbodyTitle = "活体检测";

        public String getLivingbodyTitle() {
            return livingbodyTitle;
        }
    }

    public static class UiSettings {
        public String ocrResultTip = "请核对您的身份信息";
        public boolean checkIdentityHistory = false;
        public String identityHistoryTip = "该身份信息已提交过认证";
    }
}
