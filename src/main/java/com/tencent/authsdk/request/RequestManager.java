package com.tencent.authsdk.request;

import android.util.Log;

import com.tencent.authsdk.config.SdkConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 后台接口请求：向 serverUrl/接口名 POST JSON，返回应答JSON，无应答时返回null
 */
public class RequestManager {
    private static RequestManager instance;

    private RequestManager() {
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * 签名方式请求
     */
    public JSONObject request(String appId, String apiName, String signature) {
        try {
            JSONObject body = new JSONObject();
            body.put("AppId", appId);
            body.put("Signature", signature);
            return post(apiName, body);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 会话参数请求
     */
    public JSONObject request(String sessionToken, String sessionKey) {
        try {
            JSONObject body = new JSONObject();
            body.put("SessionToken", sessionToken);
            body.put("SessionKey", sessionKey);
            return post("", body);
        } catch (Exception e) {
            return null;
        }
    }

    public JSONObject post(String apiName, JSONObject body) {
        HttpsURLConnection conn = null;
        try {
            URL url = new URL(SdkConfig.getConfig().serverUrl + "/" + apiName);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return new JSONObject(buffer.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("Tencent-tag", apiName + " request failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
