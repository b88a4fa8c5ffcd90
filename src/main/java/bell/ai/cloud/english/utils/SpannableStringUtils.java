/*
 * Colours fixed character ranges of a given text in the theme colour and makes the same ranges
 * clickable, for the login and about screens. Each click shows a toast with an agreement title.
 * The offsets are hard-coded, so the text passed in must have its agreement titles at exactly
 * those positions.
 */
package bell.ai.cloud.english.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;

/**
 * @Dec 设置富文本工具类
 */
public class SpannableStringUtils {

    /**
     * Marks ranges 5–17, 19–27 and 28 to the end. setSpan throws IndexOutOfBoundsException if the
     * text is shorter than 28 characters.
     */
    public static void setLoginRichTextStyle(TextView textView, String documentTxt) {
        SpannableString spannableString = new SpannableString(documentTxt);
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(ContextCompat.getColor(MainApplication.getContext(), R.color.app_theme_color));
        // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at a range's start joins the span and text
        // inserted at its end does not.
        spannableString.setSpan(colorSpan1, 5, 17, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(ContextCompat.getColor(MainApplication.getContext(), R.color.app_theme_color));
        spannableString.setSpan(colorSpan2, 19, 27, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(ContextCompat.getColor(MainApplication.getContext(), R.color.app_theme_color));
        spannableString.setSpan(colorSpan3, 28, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The empty updateDrawState replaces ClickableSpan's default link colour and underline, so
        // the ForegroundColorSpan colour shows with no underline.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ToastUtil.showToast(MainApplication.getContext(), "《中国联通认证服务协议》");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {

            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ToastUtil.showToast(MainApplication.getContext(), "《用户服务协议》");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
            }
        };

        ClickableSpan clickableSpan3 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ToastUtil.showToast(MainApplication.getContext(), "《用户隐私政策》");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
            }
        };

        // The clickable ranges match the coloured ones, so every coloured part responds to taps.
        spannableString.setSpan(clickableSpan1, 5, 17, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan2, 19, 27, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan3, 28, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


        // Without LinkMovementMethod the TextView passes no touches to ClickableSpan, and the taps
        // do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
    }



    /**
     * Marks 0–8 and 9 to the end, leaving character 8 plain. The text must be at least 9
     * characters long.
     */
    public static void setAboutRichTextStyle(TextView textView, String documentTxt) {
        SpannableString spannableString = new SpannableString(documentTxt);
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(ContextCompat.getColor(MainApplication.getContext(), R.color.app_theme_color));
        spannableString.setSpan(colorSpan1, 0, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(ContextCompat.getColor(MainApplication.getContext(), R.color.app_theme_color));
        spannableString.setSpan(colorSpan2, 9, documentTxt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ToastUtil.showToast(MainApplication.getContext(), "《用户服务协议》");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {

            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ToastUtil.showToast(MainApplication.getContext(), "《用户隐私政策》");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {

            }
        };

        spannableString.setSpan(clickableSpan1, 0, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan2, 9, documentTxt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
    }
}
