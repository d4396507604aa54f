package com.example.athree_face;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.athree_rtrc.R;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.authsdk.AuthConfig;
import com.tencent.authsdk.AuthSDKApi;
import com.tencent.authsdk.callback.IdentityCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FaceWXModule extends WXSDKEngine.DestroyableModule {

    private static final int REQ_PERMISSION_CODE = 0x1000;
    private static final String TAG = "PGFace";
    private Context mContext;
    private JSCallback startFaceCallback;



    // 统一封装返回的结果
    public static void detailData(JSCallback callback, boolean keepAlive, JSONObject object) {
        if (keepAlive) {//反复调用的数据内容
            callback.invokeAndKeepAlive(object);
        } else {//单次调用的数据内容
            callback.invoke(object);
        }
    }

    private IdentityCallback mListener = new IdentityCallback() {
        @Override
        public void onIdentityResult(Intent intent) {
            // SDK通过这个方法返回结果给调用方
            int errorCode = intent.getIntExtra("extra_identity_status", -2); // 接口返回的错误码
            Log.e("sd######", "#######0");
            JSONObject mRet_data = new JSONObject();
            mRet_data.put("errorcode",errorCode);
            detailData(startFaceCallback, false, mRet_data);
        }
    };

    public boolean check(String userId) {
        try {
            URL url = new URL("https://face.service.example/check?userId=" + URLEncoder.encode(String.valueOf(userId), "UTF-8"));
            URLConnection uc = url.openConnection();
            uc.connect();
            InputStreamReader ir = new InputStreamReader(uc.getInputStream());
            BufferedReader input = new BufferedReader(ir);
            String line;
            StringBuilder result = new StringBuilder();
            while ((line = input.readLine()) != null) {
                result.append(line);
            }
            input.close();
            JSONObject jsonObject = JSON.parseObject(result.toString());
            return jsonObject.getString("result").equals("true");
      } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    // 单次返回错误码-1与原因
    private void answerError(String msg) {
        JSONObject mRet_data = new JSONObject();
        mRet_data.put("errorcode",-1);
        mRet_data.put("msg",msg);
        detailData(startFaceCallback, false, mRet_data);
    }

    @JSMethod(uiThread = true)
    public void startFace(final JSONObject mOptions, JSCallback callback) {
        startFaceCallback = callback;
        String userId = mOptions.getString("userid");
        if (userId == null || userId.length() == 0) {
            answerError("userid参数不能为空");
            return;
        }
        // 非UI线程 网络请求
        new Thread() {
            @Override
            public void run() {
                if (check(userId)) {
                            //UI线程 调用
                            new Handler(Looper.getMainLooper())
                                    .post(new Runnable() {
                                        public void run() {
                                            if (!(mWXSDKInstance.getContext() instanceof Activity)) {
                                                return;
                                            }
                                            mContext = mWXSDKInstance.getContext();
                                            final String token = mOptions.getString("biztoken");
                                            if(token == null || token.length() == 0) {
                                                answerError("biztoken参数不能为空");
                                                return;
                                            }
                                            AuthConfig.Builder builder = new AuthConfig.Builder(token)
                                                    .packageName(R.class.getPackage().getName())
                                                    .limitRetryTime(1).isLogging(true);

                                            AuthSDKApi.startMainPage((Activity) mContext, builder.build(), mListener);
                                        }
                                    });
                } else {
                        answerError("非法userid");
                }
            }
        }.start();
    }

    private int TimeCompare(String EndTime) {
        SimpleDateFormat currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date curDate = new Date(System.currentTimeMillis());
            Date endDate = currentTime.parse(EndTime);
            long diff = curDate.getTime() - endDate.getTime();
            if (diff > 0) {
                Log.w("ddd", "ddddddd");
                return 1;
            }
            else {
                Log.w("2ddd", "2ddddddd");
                return 0;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public void destroy() {

    }
}
