package com.tencent.authsdk.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.authsdk.config.SdkConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtil {

    private static final String TAG = "Tencent-tag";

    private static int counter = 0;

    public static File createFile(int type) {
        String ext = type == 2 ? ".mp4" : ".jpg";
        File dir = SdkConfig.getInstance().context.getCacheDir();
        int index;
        synchronized (FileUtil.class) {
            index = counter++;
        }
        File file = new File(dir, "sdk_" + System.currentTimeMillis() + "_" + index + ext);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "createFile failed", e);
            return null;
        }
        return file;
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    public static String saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = createFile(1);
        if (file == null) {
            return null;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap failed", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "close failed", e);
                }
            }
        }
        return file.getAbsolutePath();
    }
}
