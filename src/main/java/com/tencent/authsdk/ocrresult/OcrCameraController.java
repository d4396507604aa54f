/*
 * Runs the camera preview for ID card capture and the two-step server recognition of each captured
 * image. A SurfaceHolder callback and the pause/resume pair gate startPreview through the
 * surfaceReady, paused and previewing flags. takePicture decodes the picture bytes, crops a
 * centred window, saves it and hands the file path to CameraActivity. recognizeAndUpload then
 * uploads that image, uploadCallback turns the returned token into a result request, and
 * ocrResultCallback merges the recognized fields into one IDCardInfo.Builder kept across both card
 * sides. ocrSide tracks which side is being captured, and release nulls the activity so late
 * callbacks are dropped.
 */
package com.tencent.authsdk.ocrresult;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.authsdk.IDCardInfo;
import com.tencent.authsdk.activity.CameraActivity;
import com.tencent.authsdk.b.CameraManager;
import com.tencent.authsdk.b.DeviceInfo;
import com.tencent.authsdk.core.ocr.OcrManager;
import com.tencent.authsdk.core.ocr.model.BaseResponse;
import com.tencent.authsdk.core.ocr.model.IdCardResult;
import com.tencent.authsdk.core.ocr.model.OcrTokenResult;
import com.tencent.authsdk.config.SdkConfig;
import com.tencent.authsdk.util.BitmapUtils;
import com.tencent.authsdk.util.FileUtil;
import com.tencent.authsdk.util.ImageConverter;
import com.tencent.authsdk.util.ResUtil;

public class OcrCameraController implements SurfaceHolder.Callback {
    private CameraActivity      activity;
    private SurfaceView         previewView;
    /**
     * Kept for the controller's whole life, so portrait-side and emblem-side results accumulate
     * into one builder; it is created lazily on the first result.
     */
    private IDCardInfo.Builder infoBuilder;

    /**
     * Set only after CameraManager's startPreview succeeds, which stops a second surfaceCreated or
     * resume from reopening the camera.
     */
    private boolean previewing = false;
    private boolean surfaceReady;
    private boolean paused;
    // bit 0x10 marks the portrait side
    private int     ocrSide    = 0;

    public OcrCameraController(CameraActivity activity, SurfaceView previewView) {
        this.activity = activity;
        this.previewView = previewView;
        previewView.setKeepScreenOn(true);
        this.previewView.setFocusable(true);
        this.previewView.getHolder().addCallback(this);
        // Both start values have bit 0x10 set, so capture begins on the portrait side; the low bit
        // is 1 (17) in backend mode and 0 (16) otherwise.
        ocrSide = SdkConfig.getInstance().getConfig().getOcr().isBackend() ? 17 : 16;
    }

    /**
     * Nulling activity first makes the picture and OCR callbacks return early if they arrive after
     * release.
     */
    public void release() {
        activity = null;
        stopPreview();
    }

    /**
     * Clears the flag so a later startPreview can reopen the camera.
     */
    private void stopPreview() {
        previewing = false;
        CameraManager.getInstance().release();
    }

    public void resume() {
        paused = false;
        startPreview();
    }

    /**
     * Every guard must pass: not paused, the surface exists, no preview is already running, and
     * the activity state is not 1. Any exception while opening or starting the camera is reported
     * to the activity as a camera error.
     */
    public void startPreview() {
        if (paused) {
            return;
        }
        if (!surfaceReady || previewing) {
            return;
        }
        if (activity.getState() == 1) {
            return;
        }
        try {
            CameraManager.getInstance().open(false);
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            CameraManager.getInstance().startPreview(previewView.getHolder(), previewView.getWidth(),
                    previewView.getHeight(), rotation, false);
            previewing = true;
            activity.onPreviewStarted();
        } catch (Exception e) {
            e.printStackTrace();
            activity.onCameraError("相机开启失败");
        }
    }


    /**
     * Rotates the picture by 90 degrees, cuts a rectSize window centred in it and saves that to a
     * file, returning the path, or null for a null bitmap. Example: a 1080x1920 rotated image and
     * an 800x500 window give left 140 and top 710. If the window is wider or taller than the
     * image, that axis falls back to offset 0 and the full image size.
     */
    private String recognizeCard(Bitmap bitmap, final Point rectSize) {
        String cardFile = null;
        if (null != bitmap) {
            int winWidth = rectSize.x;
            int winHeight = rectSize.y;
            Bitmap rotated = BitmapUtils.rotate(bitmap, 90.0F);
            int left = rotated.getWidth() / 2 - winWidth / 2;
            int top = rotated.getHeight() / 2 - winHeight / 2;
            if (left < 0) {
                left = 0;
                winWidth = rotated.getWidth();
            }
            if (top < 0) {
                top = 0;
                winHeight = rotated.getHeight();
            }
            Bitmap cardBitmap = Bitmap.createBitmap(rotated, left, top, winWidth, winHeight);
            if (null != cardBitmap) {
                cardFile = FileUtil.saveBitmap(cardBitmap);
            }
            // Every bitmap made here, and the input bitmap too, is recycled before returning, so
            // the caller must not reuse the one it passed.
            if (!rotated.isRecycled()) {
                rotated.recycle();
            }
            if (!cardBitmap.isRecycled()) {
                cardBitmap.recycle();
            }
        }
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return cardFile;
    }

    /**
     * The preview stops only when picture data arrives; onPictureCaptured is still called, with a
     * null path when there was no data.
     */
    public void takePicture(final Point rectSize) {
        CameraManager.getInstance().takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Pictures arriving after release, which nulls activity, are dropped.
                if (activity == null) {
                    return;
                }
                Bitmap bitmap = null;
                if (null != data) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    stopPreview();
                }
                String cardFile = recognizeCard(bitmap, rectSize);
                activity.onPictureCaptured(cardFile);
            }
        });
    }

    // 0: portrait side, 1: emblem side
    public int getSide() {
        if ((ocrSide & 0x10) == 0x10) {
            return 0;
        }
        return 1;
    }

    /**
     * From a portrait-side value this keeps only the low bit, so 17 becomes 1 and 16 becomes 0,
     * both of which getSide reports as the emblem side. From any other value it resets to 0, and
     * it never sets 0x10 again.
     */
    public int switchSide() {
        if ((ocrSide & 0x10) == 0x10) {
            ocrSide = ocrSide & 1;
        } else {
            ocrSide = 0;
        }
        return ocrSide;
    }

    /**
     * True only while ocrSide is 17, the backend-mode start value; 16 and any value after
     * switchSide give false.
     */
    public boolean hasCapturedSide() {
        return 0 != (((ocrSide & 0x10) == 0x10) ? ocrSide & 1 : 0);
    }

    /**
     * Pausing stops the preview and blocks startPreview until resume clears the flag.
     */
    public void pause() {
        paused = true;
        stopPreview();
    }

    /**
     * getSide picks which fields this result fills: ID number, name and address on the portrait
     * side, issuing authority and validity date on the other.
     */
    private void fillCardInfo(IdCardResult cardResult) {
        if (infoBuilder == null) {
            infoBuilder = new IDCardInfo.Builder();
        }
        if (getSide() == 0) {
            infoBuilder.IDcard(cardResult.idCard)
                    .name(cardResult.name)
                    .IDcard_address(cardResult.address);
        } else {
            infoBuilder.authority(cardResult.authority)
                    .valid_date(cardResult.validDate);
        }
    }

    /**
     * Any failure before the upload starts, whether a null decode or an exception, is reported as
     * a failed OCR result; the success path continues in uploadCallback.
     */
    private void recognizeImageFile(String imageFile) {
        try {
            Bitmap bitmap = BitmapUtils.decodeFile(imageFile, 1000, 1000);
            if (bitmap != null) {
                activity.showLoading();
                byte[] bytes = ImageConverter.toBytes(bitmap);
                OcrManager.getInstance().uploadImage(bytes, ".jpg", uploadCallback);
            } else {
                activity.onOcrResult(false, null, "ocr识别失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.onOcrResult(false, null, "ocr识别失败");
        }

    }

    public void recognizeAndUpload(String imageFile) {
        recognizeImageFile(imageFile);

        // The event is reported after the upload request is made, and its name is chosen by the
        // current side.
        if (getSide() == 0) {
            DeviceInfo.getInstance(activity)
                    .reportEvent("ocrface.upload", 4);
        } else {
            DeviceInfo.getInstance(activity)
                    .reportEvent("ocrback.upload", 4);
        }
    }

    /**
     * surfaceReady gates startPreview, so a preview begins once the surface exists and the
     * controller is not paused.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    /**
     * Stops the camera along with the surface and leaves surfaceReady false, so resume cannot
     * restart the preview until the next surfaceCreated.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady = false;
        stopPreview();
    }
    
    /**
     * Second step of recognition: success with code 0 merges the result into infoBuilder, builds
     * the accumulated IDCardInfo and reports it with a side-specific message.
     */
    private OcrManager.OcrListener 	ocrResultCallback = new OcrManager.OcrListener() {
		@Override
		public void onCheckResult(boolean success, BaseResponse response) {
			if (activity == null) {
				return;
			}
			String reason;
			IDCardInfo cardInfo = null;
			
	        if (success) {
	        	IdCardResult result;
	            switch (response.code) {
	                case 0:
	                    reason = "人像面识别成功";
	                    if (getSide() == 1) {
	                        reason = "国徽面识别成功";
	                    }
	                    result = (IdCardResult)response;
	                    fillCardInfo(result);
	                    cardInfo = infoBuilder.build();
	                    activity.onOcrResult(true, cardInfo, reason);
	                    break;
	            }
	        } else {
            	// Codes from -1 to -10099 are reported as network errors; otherwise the server
            	// message is used, or a generic failure string if that message is empty. Example:
            	// -500 gives the network tip, and -10100 gives response.message.
            	if ((response.code < 0) && (response.code > -10100)) {
                    reason = activity.getResources().getString(ResUtil.getResId(activity, "string", "sdk_network_error_tips"));
                } else if (!TextUtils.isEmpty(response.message)) {
                    reason = response.message;
                } else {
                    reason = activity.getResources().getString(ResUtil.getResId(activity, "string", "sdk_ocr_fail_reason"));
                }
                activity.onOcrResult(false, null, reason);
            }
		}
	};
    /**
     * First step: a successful upload with code 0 yields a token, which is sent with the current
     * side to request the recognition result into ocrResultCallback; failures use the same reason
     * rules as that callback.
     */
    private OcrManager.OcrListener 	uploadCallback = new OcrManager.OcrListener() {
		@Override
		public void onCheckResult(boolean success, BaseResponse response) {
			if (activity == null) {
				return;
			}
	        if (success) {
	            switch (response.code) {
	                case 0:
	                	String token = ((OcrTokenResult)response).token;
	                	OcrManager.getInstance().requestOcrResult(getSide(), token, ocrResultCallback);
	                    break;
	            }
	        } else {
            	String reason = null;
            	if ((response.code < 0) && (response.code > -10100)) {
                    reason = activity.getResources().getString(ResUtil.getResId(activity, "string", "sdk_network_error_tips"));
                } else if (!TextUtils.isEmpty(response.message)) {
                    reason = response.message;
                } else {
                    reason = activity.getResources().getString(ResUtil.getResId(activity, "string", "sdk_ocr_fail_reason"));
                }
                activity.onOcrResult(false, null, reason);
            }
		}
	};
}
