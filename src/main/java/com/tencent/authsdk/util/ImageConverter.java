package com.tencent.authsdk.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageConverter {

    public static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
