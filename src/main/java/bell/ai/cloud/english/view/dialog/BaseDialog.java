package bell.ai.cloud.english.view.dialog;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import bell.ai.cloud.english.R;

/**
 * Base of the app's dialogs; without a theme it uses R.style.Dialog.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context) {
        this(context, R.style.Dialog);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
}
