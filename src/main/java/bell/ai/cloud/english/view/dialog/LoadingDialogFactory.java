/*
 * Gives the loading-dialog library its dialog. It inflates the loading layout into a BaseDialog,
 * sets the message by finding the layout's text view, and asks for no window animation.
 */
package bell.ai.cloud.english.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import bell.ai.cloud.english.R;

import com.dyhdyh.widget.loading.factory.DialogFactory;

/**
 * Loading dialog for LoadingDialog.make: the same dialog_loading layout DialogManager shows, in a
 * BaseDialog.
 */
public class LoadingDialogFactory implements DialogFactory {

    @Override
    public Dialog onCreateDialog(Context context) {
        // Inflated with no parent; setContentView then places the view in the dialog's own content
        // area.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        BaseDialog dialog = new BaseDialog(context);
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void setMessage(Dialog dialog, CharSequence message) {
        // Looks in the content set by onCreateDialog. The null check leaves a dialog without this
        // view unchanged.
        TextView textView = dialog.findViewById(R.id.tv_loading_dialog_msg);
        if (textView != null) {
            textView.setText(message);
        }
    }

    @Override
    public int getAnimateStyleId() {
        // 0: no window animation
        return 0;
    }
}
