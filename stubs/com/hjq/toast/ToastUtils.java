// Stand-in for hjq ToastUtils' com.hjq.toast.ToastUtils (not served by any registry): init with a
// style, then show(text) puts up an android.widget.Toast whose view is a TextView in that style.
// Callable from any thread; the toast is shown on the main thread.
package com.hjq.toast;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.toast.style.BaseToastStyle;

public final class ToastUtils {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private static Application sApplication;
    private static BaseToastStyle sStyle;

    public static void init(Application application, BaseToastStyle style) {
        sApplication = application;
        sStyle = style;
    }

    public static void show(final CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text);
        } else {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    showNow(text);
                }
            });
        }
    }

    private static void showNow(CharSequence text) {
        TextView view = new TextView(sApplication);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(sStyle.getTextColor());
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, sStyle.getTextSize());
        view.setPadding(sStyle.getPaddingStart(), sStyle.getPaddingTop(),
                sStyle.getPaddingStart(), sStyle.getPaddingTop());
        GradientDrawable background = new GradientDrawable();
        background.setColor(sStyle.getBackgroundColor());
        background.setCornerRadius(sStyle.getCornerRadius());
        view.setBackground(background);

        Toast toast = Toast.makeText(sApplication, text, Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
