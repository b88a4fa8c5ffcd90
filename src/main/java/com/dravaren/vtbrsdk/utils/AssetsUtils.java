package com.dravaren.vtbrsdk.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Looks up the SDK's system sounds in the app's assets.
 */
public class AssetsUtils {
    private static AssetManager sAssetManager;

    public static void init(Context context) {
        sAssetManager = context.getApplicationContext().getAssets();
    }

    /**
     * False before init, or when assets hold no file by that name.
     */
    public static boolean isFileExist(String assetName) {
        if (sAssetManager == null || assetName == null) {
            return false;
        }
        try (InputStream in = sAssetManager.open(assetName)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
