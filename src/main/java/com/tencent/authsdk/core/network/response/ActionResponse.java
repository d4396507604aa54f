package com.tencent.authsdk.core.network.response;

import com.tencent.authsdk.core.ocr.model.BaseResponse;

public class ActionResponse extends BaseResponse {
    // 动作序列：1 张嘴，2 眨眼
    public int[] sequence;
}
