package cz.seltevex.teetimebase.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogHelper {

    public static void createDialog(Context context, String title, String message) {
        createDialog(context, title, message, null);
    }

    public static void createDialog(Context context, String title, String message, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setOnDismissListener(onDismissListener);
        builder.show();
    }
}
