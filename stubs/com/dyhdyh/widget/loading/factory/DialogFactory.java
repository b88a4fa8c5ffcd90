// Stand-in for dyhdyh LoadingBar's com.dyhdyh.widget.loading.factory.DialogFactory (not served by
// any registry): what an app supplies to LoadingDialog.make to build its loading dialog.
package com.dyhdyh.widget.loading.factory;

import android.app.Dialog;
import android.content.Context;

public interface DialogFactory {
    /**
     * Builds the (not yet shown) loading dialog.
     */
    Dialog onCreateDialog(Context context);

    /**
     * Puts the message into a dialog made by onCreateDialog.
     */
    void setMessage(Dialog dialog, CharSequence message);

    /**
     * @return window animation style resource for the dialog, or 0 for none
     */
    int getAnimateStyleId();
}
