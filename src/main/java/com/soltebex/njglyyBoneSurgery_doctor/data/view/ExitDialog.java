/*
 * A builder that sets title, message and buttons on one AlertDialog instance as it goes, so create
 * hands back that same object; each setter returns the builder for chaining.
 */
package com.soltebex.njglyyBoneSurgery_doctor.data.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A confirm dialog with a title, a message and two buttons, made by ExitDialogBuilder.
 */
public class ExitDialog extends AlertDialog {

    public ExitDialog(Context context) {
        super(context);
    }

    public static class ExitDialogBuilder {
        /**
         * Built at once in the constructor, so every setter acts on the live dialog and a second
         * create returns the same instance.
         */
        private ExitDialog dialog;

        public ExitDialogBuilder(Context context) {
            dialog = new ExitDialog(context);
        }

        public ExitDialogBuilder setTitle(int titleId) {
            dialog.setTitle(titleId);
            return this;
        }

        public ExitDialogBuilder setMessage(String message) {
            dialog.setMessage(message);
            return this;
        }

        public ExitDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            // The button text is resolved from its resource id through the dialog's own context.
            dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getString(textId), listener);
            return this;
        }

        public ExitDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getString(textId), listener);
            return this;
        }

        public ExitDialog create() {
            return dialog;
        }
    }
}
