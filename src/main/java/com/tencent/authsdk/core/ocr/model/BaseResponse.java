package com.tencent.authsdk.core.ocr.model;

/**
 * 后台应答：code 为 ErrorCode，message 为 ErrorMsg
 */
public class BaseResponse {
    public int code;
    public String message;
}
