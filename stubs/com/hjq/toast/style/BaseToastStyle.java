// Stand-in for hjq ToastUtils' com.hjq.toast.style.BaseToastStyle (not served by any registry):
// the look of the toast, with the members the app's ToastStyle overrides and the dp2px / sp2px
// helpers it uses. ToastUtils builds its toast view from these values.
package com.hjq.toast.style;

import android.content.Context;
import android.util.TypedValue;

public abstract class BaseToastStyle {
    private final Context mContext;

    public BaseToastStyle(Context context) {
        mContext = context;
    }

    /**
     * @return corner radius of the background, in px
     */
    public abstract int getCornerRadius();

    public abstract int getTextColor();

    public abstract int getBackgroundColor();

    /**
     * @return text size in px
     */
    public abstract float getTextSize();

    /**
     * @return horizontal padding (start and end), in px
     */
    public abstract int getPaddingStart();

    /**
     * @return vertical padding (top and bottom), in px
     */
    public abstract int getPaddingTop();

    protected int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics());
    }

    protected int sp2px(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                mContext.getResources().getDisplayMetrics());
    }
}
