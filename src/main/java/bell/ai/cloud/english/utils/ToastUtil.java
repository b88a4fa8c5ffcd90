/*
 * Shows msg through the ToastUtils library's show call, passing only the message.
 */
package bell.ai.cloud.english.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hjq.toast.ToastUtils;

public final class ToastUtil {
    public static void showToast(@NonNull Context context, @NonNull CharSequence msg) {
        ToastUtils.show(msg);
    }
}
