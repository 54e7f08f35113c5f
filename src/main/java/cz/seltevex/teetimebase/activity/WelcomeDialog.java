/*
 * Shows a welcome dialog fragment in a full-width window with no title, holding an HTML-formatted
 * subtitle, a close button and a checkbox. Each click on the checkbox stores its checked state
 * through UserManager as the show-reservation setting. The window width is set both when the
 * dialog is created and again in onStart.
 */
package cz.seltevex.teetimebase.activity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.UserManager;

public class WelcomeDialog extends DialogFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.welcome_dialog, container, false);
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestWindowFeature has to run before the dialog gets its content view, which happens
        // after this method returns, so the no-title request is made here.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * By onStart the dialog's decor is installed, so the full-width layout set here holds even if
     * the earlier call in onCreateDialog did not.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The decor is installed by now, so the layout set here is kept.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView textView = (TextView) view.findViewById(R.id.subtitleTextView);
        // Html.fromHtml renders the markup in the string resource, so tags are not shown as plain
        // text.
        textView.setText(Html.fromHtml(getString(R.string.tee_time)));

        Button button = (Button) view.findViewById(android.R.id.button1);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();

            }
        });

        // The checkBox field is assigned here, and showOnStartTextBoxClicked reads it, so that
        // method works only after onViewCreated has run.
        checkBox = (CheckBox) view.findViewById(R.id.showOnStartTextBox);
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showOnStartTextBoxClicked(v);
            }
        });
    }

    CheckBox checkBox;

    public void showOnStartTextBoxClicked(View view) {
        // A new UserManager is built on each click, and the current checked state is written at
        // once, with no extra confirm step.
        UserManager userManager = new UserManager(getActivity().getApplicationContext());
        userManager.setShowReservation(checkBox.isChecked());
    }

}
