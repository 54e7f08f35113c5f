/*
 * Builds a dialog showing the "what's new" text, parsed from an HTML string resource. It has an OK
 * button that only dismisses and a rate button that opens the app's Play Store page. Each time the
 * dialog is built, it records 111 as the new-features dialog version in SettingManager.
 */
package cz.seltevex.teetimebase.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.SettingManager;

public class NewFeaturesDialog extends DialogFragment {
    private static final String TAG = NewFeaturesDialog.class.getName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view is inflated with no parent because AlertDialog.Builder.setView attaches it.
        View rootView =inflater.inflate(R.layout.dialog_new_features, null);
        TextView newFeaturesTextview = (TextView) rootView.findViewById(R.id.newFeaturesTextView);
        newFeaturesTextview.setText(Html.fromHtml(getString(R.string.what_is_new_text)));


        builder.setView(rootView).setTitle(R.string.what_is_new_tittle)
                .setNegativeButton(android.R.string.ok, null).setPositiveButton(R.string.rate_app, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The market: scheme with this app's package name targets the store listing; with
                // no app to handle it, ActivityNotFoundException is caught and only logged.
                Uri marketUri = Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName());
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                try {
                    getActivity().startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "Couldn't launch the market");
                }

            }
        });
        // This is written when the dialog is created, not when a button is pressed, so it also
        // runs again if the dialog is recreated.
        new SettingManager(getActivity().getApplicationContext()).setNewFeaturesDialogVersion(111);
        return builder.create();
    }
}
