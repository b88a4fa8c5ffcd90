// Stand-in for dyhdyh LoadingBar's com.dyhdyh.widget.loading.dialog.LoadingDialog (not served by
// any registry): builds a loading Dialog through a DialogFactory, with a message and a cancelable
// flag.
package com.dyhdyh.widget.loading.dialog;

import android.app.Dialog;
import android.content.Context;

import com.dyhdyh.widget.loading.factory.DialogFactory;

public class LoadingDialog {
    private final Dialog mDialog;
    private final DialogFactory mFactory;

    private LoadingDialog(Context context, DialogFactory factory) {
        mFactory = factory;
        mDialog = factory.onCreateDialog(context);
        int animateStyleId = factory.getAnimateStyleId();
        if (animateStyleId != 0 && mDialog.getWindow() != null) {
            mDialog.getWindow().setWindowAnimations(animateStyleId);
        }
    }

    public static LoadingDialog make(Context context, DialogFactory factory) {
        return new LoadingDialog(context, factory);
    }

    public LoadingDialog setMessage(CharSequence message) {
        mFactory.setMessage(mDialog, message);
        return this;
    }

    public LoadingDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    /**
     * @return the dialog, not yet shown
     */
    public Dialog create() {
        return mDialog;
    }
}
