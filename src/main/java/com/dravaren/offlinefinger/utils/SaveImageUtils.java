/*
 * Saves a camera preview frame to external storage as a JPEG for debugging, only while the
 * DEBUG_SAVE_FRAME constant is true.
 */
package com.dravaren.offlinefinger.utils;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Environment;

import java.io.ByteArrayOutputStream;

public class SaveImageUtils {

	private static final boolean DEBUG_SAVE_FRAME = true;

	private static final String OCR_DEBUG_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/ocr-debug";

	public static void saveImage(byte[] mSrcData, int srcWidth, int srcHeight){
		long time = System.currentTimeMillis();
		if (DEBUG_SAVE_FRAME){
			// The bytes are read as NV21, so a 640x480 frame needs 640*480*3/2 = 460800 bytes. The
			// whole frame is compressed at quality 100 and named by the millisecond timestamp
			// taken above.
			YuvImage yuvImage = new YuvImage(mSrcData, ImageFormat.NV21, srcWidth, srcHeight, null);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			Rect rect = new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight());
			yuvImage.compressToJpeg(rect, 100, outputStream);
			com.dravaren.basesdk.common.utils.FileUtils.saveFile(outputStream.toByteArray(), OCR_DEBUG_PATH,
					time + "-preview.jpg");
		}
	}
}
