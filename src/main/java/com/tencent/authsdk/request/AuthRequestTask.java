/*
 * Runs one network request off the main thread through AsyncTask and reports the outcome to an
 * AuthCallback at most once. The request uses either app id, API name and signature or a session
 * token and key. The constructor starts a 180-second watchdog on its own HandlerThread. Both the
 * timeout task and the result handlers lock the task and clear the callback after using it, so
 * whichever runs second finds nothing to call. doInBackground calls the RequestManager, and
 * onPostExecute stops the watchdog and routes the response by mode.
 */
package com.tencent.authsdk.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.tencent.authsdk.callback.AuthCallback;

import org.json.JSONObject;

public class AuthRequestTask extends AsyncTask<Void,Void, JSONObject>{

	private String appId;
	private String apiName;
	private String signature;
	private String sessionToken;
	private String sessionKey;
	private AuthCallback callback;
	private RequestManager requester;
	private boolean primary = true; // true时按签名方式请求，false时按会话参数请求
	private HandlerThread checkerThread;
	private Handler checkerHandler;
	/**
	 * Runs on the checker thread, not the main thread, so it locks the task to avoid racing the
	 * result handlers over the callback; it fails with -823.
	 */
	private Runnable timeoutTask = new Runnable() {
		
		@Override
		public void run() {
			synchronized (AuthRequestTask.this) {
				AuthRequestTask.this.cancel(true);
				Log.e("Tencent-tag", "time out");
				if(callback != null){
					callback.onFailure(-823, "请求超时", null);
					callback = null;
				}
			}
			checkerThread.quit();
		}
	};
	
	/**
	 * 签名方式请求
	 * @param appId 签名应用id
	 * @param apiName api名称
	 * @param signature 后台签名串
	 * @param callback 回调接口
	 */
	public AuthRequestTask(String appId, String apiName, String signature, AuthCallback callback) {
		this.appId = appId;
		this.apiName = apiName;
		this.signature = signature;
		this.callback= callback;
		requester = RequestManager.getInstance();
		primary = true;
		// The timeout window begins at construction, not when execute is called.
		startTimeoutTimer();
	}
	
	private void startTimeoutTimer() {
		checkerThread = new HandlerThread("HttpRequestChecker");
		checkerThread.start();
		checkerHandler = new Handler(checkerThread.getLooper());
		// 180秒内无结果则按超时处理
		checkerHandler.postDelayed(timeoutTask, 180000L);
	}
	
	protected JSONObject executeRequest(Void... params) {
		JSONObject response = null;
		if(primary){
			response = requester.request(appId, apiName, signature);
		}else{
			response = requester.request(sessionToken, sessionKey);
		}
		return response;
	}
	
	protected void deliverResult(JSONObject response) {
		// Quitting the checker looper discards the pending timeout, so it cannot fire after a
		// result has arrived.
		checkerThread.quit();
		// A null callback means the timeout has already reported, so a late result is ignored.
		if(callback!=null){
			if(primary){
				handleErrorCodeResponse(response);
			}else{
				handleRetcodeResponse(response);
			}
		}		
	}
	
	private void handleErrorCodeResponse(JSONObject response){
		synchronized (this) {
			checkerHandler.removeCallbacks(timeoutTask);
			if(response != null){
				try {
					// getInt throws when ErrorCode is missing or not numeric, and the catch turns
					// that into -840.
					int errCode = response.getInt("ErrorCode");
					String msg;
					// -826 gets a fixed network-error message in place of the server's ErrorMsg.
					if(errCode == -826){
						msg="网络异常，请检查网络后重试";
					}else{
						msg = response.optString("ErrorMsg");
					}
					Log.i("Tencent-tag", this.apiName + ":" +"errCode=" + errCode + ",msg=" + msg);
					if(errCode == 0){
						if(callback != null){
							callback.onSuccess(response);
						}
					}else{
						if(callback!=null){
							callback.onFailure(errCode, msg, response);
						}
					}
					// Clearing the callback turns any later timeout or delivery into a no-op.
					callback = null;
				} catch (Exception e) {
					e.printStackTrace();
					if(callback != null){
						callback.onFailure(-840,"",null);
						callback = null;
					}
				}
			}else{
				if(callback!=null){
					callback.onFailure(-840, "", null);
					callback = null;
				}
			}
		}

	}
	
	private void handleRetcodeResponse(JSONObject response){
		synchronized (this) {
			checkerHandler.removeCallbacks(timeoutTask);
			if(response != null){
				try {
					int retCode = response.getInt("retcode");
					String retmsg = response.optString("retmsg");
					JSONObject data = response.optJSONObject("data");
					Log.i("Tencent-tag", "retcode=" + retCode + ",retmsg=" + retmsg);
					// Success needs retcode 0 and a data object, and only data is passed on; for
					// example, retcode 0 without data falls to the last branch and reports -840.
					if(retCode == 0 && data != null){
						if(callback != null){
							callback.onSuccess(data);
						}
					}
					else if(retCode != 0){
						if(callback != null){
							callback.onFailure(retCode, retmsg, response);
						}
					}
					else{
						if(callback!=null){
							callback.onFailure(-840, "", null);
						}
					}
					callback=null;
				} catch (Exception e) {
					if(callback != null){
						callback.onFailure(-840,"",null);
						callback = null;
					}
				}
			}else{
				if(callback!=null){
					callback.onFailure(-840, "", null);
					callback = null;
				}
			}
		}
		
	}

    @Override
    protected JSONObject doInBackground(Void... params) {
        return executeRequest(params);
    }

    @Override
    protected void onPostExecute(JSONObject response) {
       // Runs on the main thread, so normal results reach the callback there, unlike timeouts.
       deliverResult(response);
    }
}
