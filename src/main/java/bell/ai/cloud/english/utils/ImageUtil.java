/*
 * Shrinks a stored image by a power-of-two sample factor so its long side fits the limit, then
 * re-encodes it as JPEG into the app cache directory.
 */
package bell.ai.cloud.english.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import bell.ai.cloud.english.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 图片压缩。
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";
    //压缩后长边不超过该像素
    private static final int MAX_SIDE = 1080;

    /**
     * 按比例缩小并以 jpg(质量 80) 写到缓存目录，返回新文件；读不出图片时返回 null。
     */
    public static File getCompressImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the dimensions, allocating no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Doubles the factor until the long side fits: a 4000x3000 photo stops at 4 (4000/4 =
        // 1000), decoding about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / inSampleSize > MAX_SIDE) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            Logger.e(TAG, "decode error:" + path);
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that start with a dot whole; photo.png becomes compress_photo.jpg,
        // and a later image with the same base name overwrites it.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        File file = new File(MainApplication.getContext().getCacheDir(), "compress_" + name + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
            return file;
        } catch (Exception e) {
            Logger.e(TAG, "compress error:" + e.getMessage(), e);
            return null;
        }
    }
}
