// Stand-in for ExoPlayer 2.10's com.google.android.exoplayer2.util.Util: only getUserAgent, the
// User-Agent header the stand-in player sends for http(s) media.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {
    /**
     * "applicationName/versionName (Linux;Android release)", with "?" when the version is unknown.
     */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
