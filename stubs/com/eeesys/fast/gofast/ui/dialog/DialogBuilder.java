// Stand-in for the gofast framework's DialogBuilder (com.eeesys.fast.gofast): the app's alert dialog builder.
package com.eeesys.fast.gofast.ui.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public class DialogBuilder extends AlertDialog.Builder {
    public DialogBuilder(Context context) {
        super(context);
    }
}
