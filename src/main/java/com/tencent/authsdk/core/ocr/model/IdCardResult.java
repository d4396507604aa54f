package com.tencent.authsdk.core.ocr.model;

public class IdCardResult extends BaseResponse {
    public String idCard;
    public String name;
    public String address;
    public String authority;
    public String validDate;
}
