/*
 * Supplies the look of the toast library's toasts: a gray half-transparent background with rounded
 * corners, white 16sp text, and 12dp start and top padding. Both colors are read through the
 * application context on each call, so the Context passed to the constructor only reaches the base
 * class.
 */
package bell.ai.cloud.english.utils.toast;

import android.content.Context;

import androidx.core.content.ContextCompat;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;

import com.hjq.toast.style.BaseToastStyle;

public class ToastStyle extends BaseToastStyle {

    public ToastStyle(Context context) {
        super(context);
    }

    @Override
    public int getCornerRadius() {
        return dp2px(24.83f);
    }

    @Override
    public int getTextColor() {
        return ContextCompat.getColor(MainApplication.getContext(), R.color.white);
    }

    @Override
    public int getBackgroundColor() {
        return ContextCompat.getColor(MainApplication.getContext(), R.color.app_gray_alpha50);
    }

    @Override
    public float getTextSize() {
        return sp2px(16);
    }

    @Override
    public int getPaddingStart() {
        return dp2px(12);
    }

    @Override
    public int getPaddingTop() {
        return dp2px(12);
    }
}
