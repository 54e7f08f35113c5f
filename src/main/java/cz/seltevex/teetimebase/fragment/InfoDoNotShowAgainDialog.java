/*
 * Shows an info dialog whose title, message and preference key come from its arguments. OK just
 * closes it, while "not show again" stores true under that key in a private preferences file,
 * which shouldShowDialog then reads to tell callers whether to show it.
 */
package cz.seltevex.teetimebase.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import cz.seltevex.teetimebase.R;

public class InfoDoNotShowAgainDialog extends DialogFragment {

    /**
     * Argument keys; callers put the title, the message and the dialog tag under these before
     * showing the dialog.
     */
    public static String DIALOG_TAG_TAG = "dialog_tag_tag";
    public static String MESSAGE_TAG = "message_tag";
    public static String TITLE_TAG = "title_tag";

    private static String PROP_SETTINGS_PREF_NAME = "dialog_pref";


    private SharedPreferences prefs;

    String title;
    String message;
    String dialogTag;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        title = getArguments().getString(TITLE_TAG);
        message = getArguments().getString(MESSAGE_TAG);
        dialogTag = getArguments().getString(DIALOG_TAG_TAG);

        // The preferences are looked up only on the first dialog creation for this instance.
        if (prefs == null){
            prefs = getActivity().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Activity.MODE_PRIVATE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);
        builder.setMessage(message);
        // The negative slot carries the OK label and only dismisses, so nothing is stored and the
        // dialog can appear again.
        builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                InfoDoNotShowAgainDialog.this.dismiss();
            }
        });
        builder.setPositiveButton(getActivity().getApplicationContext().getString(R.string.not_show_again),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Stores the flag under the dialog tag, the same key that shouldShowDialog reads.
                prefs.edit().putBoolean(dialogTag,true).commit();
                InfoDoNotShowAgainDialog.this.dismiss();
            }
        });
        return builder.create();
    }

    public static boolean shouldShowDialog(Context context, String dialogTag){
        SharedPreferences prefs = context.getSharedPreferences(PROP_SETTINGS_PREF_NAME, Activity.MODE_PRIVATE);
        // The default of false means that a tag never dismissed with "not show again" is shown.
        return !prefs.getBoolean(dialogTag,false);
    }

    @Override
    public void show(FragmentManager manager, String TAG){
        super.show(manager, TAG);
    }


}
