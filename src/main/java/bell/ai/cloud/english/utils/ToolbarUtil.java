/*
 * Static helpers that fill in a custom toolbar layout. Each one looks up a child view by id (the
 * title text, the right-hand text or the back image), makes it visible, then sets its text,
 * colour, drawable or click handler. Every helper returns early on a null toolbar, despite the
 * annotation. The toolbar must contain the ids used, because findViewById returns null for a
 * missing id and the following call would then throw.
 */
package bell.ai.cloud.english.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import bell.ai.cloud.english.R;

/**
 * toolbar 工具类
 */
public class ToolbarUtil {

    public static void setToolbarTitle(@NonNull Toolbar toolbar, @NonNull CharSequence title) {
        setToolbarTitle(toolbar, title, null);
    }

    /**
     * The click listener is attached only when it is non-null, so passing null keeps any listener
     * set earlier instead of clearing it.
     */
    public static void setToolbarTitle(@NonNull Toolbar toolbar, @NonNull CharSequence title, View.OnClickListener titleClick) {
        if (toolbar == null) return;
        TextView toolbar_tv_title = toolbar.findViewById(R.id.toolbar_tv_title);
        toolbar_tv_title.setVisibility(View.VISIBLE);
        toolbar_tv_title.setText(title);
        if (titleClick != null) toolbar_tv_title.setOnClickListener(titleClick);
    }

    /**
     * Unlike the title, the listener here is set unconditionally, so passing null removes a
     * listener set earlier.
     */
    public static void setToolbarSubTitle(@NonNull Toolbar toolbar, @NonNull CharSequence subTitle, View.OnClickListener onClickListener) {
        if (toolbar == null) return;
        TextView toolbar_tv_title = toolbar.findViewById(R.id.toolbar_tv_right);
        toolbar_tv_title.setVisibility(View.VISIBLE);
        toolbar_tv_title.setText(subTitle);
        toolbar_tv_title.setOnClickListener(onClickListener);
    }

    /**
     * Both the title and the right-hand text get the colour, but only the title is forced visible;
     * a hidden right-hand text stays hidden.
     */
    public static void setToolbarTitleColor(@NonNull Toolbar toolbar, @ColorInt int color) {
        if (toolbar == null) return;
        TextView toolbar_tv_title = toolbar.findViewById(R.id.toolbar_tv_title);
        toolbar_tv_title.setVisibility(View.VISIBLE);
        toolbar_tv_title.setTextColor(color);
        TextView toolbar_substitle = toolbar.findViewById(R.id.toolbar_tv_right);
        toolbar_substitle.setTextColor(color);
    }

    public static void setToolbarNavigationLeftImg(@NonNull Toolbar toolbar, @DrawableRes int resid) {
        if (toolbar == null) return;
        ImageView toolbar_img_back = toolbar.findViewById(R.id.toolbar_img_back);
        toolbar_img_back.setVisibility(View.VISIBLE);
        // The drawable is applied with setBackgroundResource, so it fills the view's background
        // rather than its image source.
        toolbar_img_back.setBackgroundResource(resid);
    }

    public static void setToolbarNavigationLeftImg(@NonNull Toolbar toolbar, View.OnClickListener onClickListener) {
        if (toolbar == null) return;
        ImageView toolbar_img_back = toolbar.findViewById(R.id.toolbar_img_back);
        toolbar_img_back.setVisibility(View.VISIBLE);
        toolbar_img_back.setOnClickListener(onClickListener);
    }

    public static void setToolbarNavigationLeftImg(@NonNull Toolbar toolbar, @DrawableRes int resid, View.OnClickListener onClickListener) {
        if (toolbar == null) return;
        ImageView toolbar_img_back = toolbar.findViewById(R.id.toolbar_img_back);
        toolbar_img_back.setVisibility(View.VISIBLE);
        toolbar_img_back.setBackgroundResource(resid);
        toolbar_img_back.setOnClickListener(onClickListener);
    }

    /**
     * The listener captures the activity and finishes it on tap; the back image keeps whatever
     * drawable it already had.
     */
    public static void setToolbarNavigationLeftImg(@NonNull Toolbar toolbar, Activity activity) {
        setToolbarNavigationLeftImg(toolbar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

}
