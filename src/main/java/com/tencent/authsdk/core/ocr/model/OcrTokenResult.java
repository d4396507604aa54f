package com.tencent.authsdk.core.ocr.model;

public class OcrTokenResult extends BaseResponse {
    public String token;
}
