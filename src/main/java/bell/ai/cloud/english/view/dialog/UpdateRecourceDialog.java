/*
 * Shows an AlertDialog whose content is swapped for the dialog_update_resource layout when the
 * dialog is created.
 */
package bell.ai.cloud.english.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import bell.ai.cloud.english.R;

public class UpdateRecourceDialog extends AlertDialog {

    private ConstraintLayout container;

    /**
     * The constructors are protected, so instances come only from subclasses or classes in this
     * package.
     */
    protected UpdateRecourceDialog(@NonNull Context context) {
        super(context);
    }

    protected UpdateRecourceDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected UpdateRecourceDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated here rather than in a constructor, so container stays null until
        // onCreate runs. Calling setContentView after super.onCreate makes this layout the content
        // that stays.
        initView();
    }

    private void initView(){
        container = (ConstraintLayout) getLayoutInflater().inflate(R.layout.dialog_update_resource,null);

        setContentView(container);
    }

}
