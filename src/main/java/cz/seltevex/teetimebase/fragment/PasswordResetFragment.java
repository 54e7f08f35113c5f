/*
 * Lets the user request a password reset by entering an email or user name. The reset button
 * validates that the field is not blank and checks connectivity. It then runs the web service call
 * on a background task, which shows a progress dialog and locks the screen orientation until it
 * finishes. On failure an alert shows the service's message or a generic one; on success the
 * keyboard is hidden and a PasswordResetActivity host finishes with RESULT_OK. The skip menu item
 * cancels, and a resume while a user is already logged in finishes with RESULT_OK.
 */
package cz.seltevex.teetimebase.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cz.seltevex.teetimebase.AppController;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.PasswordResetActivity;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.util.Network;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;
import cz.seltevex.teetimebase.ws.WebServiceException;

public class PasswordResetFragment extends Fragment implements View.OnClickListener{

    public Boolean showSkipButton = false;

    private EditText userNameEditText;

    private Button loginButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showSkipButton = getActivity().getIntent().getBooleanExtra("skip_key", false);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_reset, container, false);

        userNameEditText = (EditText) view.findViewById(R.id.emailEditText);
        loginButton = (Button) view.findViewById(R.id.resetButton);

        SettingManager settingManager = new SettingManager(getActivity());
        // Course app builds get a tinted button background from the App singleton instead of the
        // layout default.
        if (settingManager.isCourseApp())
            loginButton.setBackgroundDrawable(App.getInstance(getActivity().getApplicationContext()).getTintedButtonBackground(getActivity()));

        loginButton.setOnClickListener(this);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes without setting a result, so the caller gets the activity's default of
        // RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        } else if (item.getItemId() == R.id.menu_skip) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean validation() {

        // The text is trimmed first, so input made only of spaces is also rejected and marked with
        // an error on the field.
        if (TextUtils.isEmpty(userNameEditText.getText().toString().trim())) {
            userNameEditText.setError(getString(R.string.error_empty_field));
            return false;
        }

        return true;
    }

    public void executeResetPassword(View view) {

        // Validation runs first, so with an empty field the network check and its toast are
        // skipped.
        if (!validation() || !Network.isNetworkAvailableToast(getActivity()))
            return;

        class PasswordResetTask extends AsyncTask<String, Void, Exception> {
            private Boolean result;
            private ProgressDialog dialog;
            private int previousOrientation;

            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(getActivity(), null, null);
                // Saves the requested orientation before locking it, so that onPostExecute can
                // restore it. Locking keeps the activity from being recreated by a rotation during
                // the request.
                previousOrientation = getActivity().getRequestedOrientation();
                AppController.lockCurrentOrientation(getActivity());

            }

            @Override
            protected Exception doInBackground(String... params) {

                // Any exception is returned rather than thrown, so that onPostExecute can report
                // it on the main thread. A null return means success.
                try {
                    TeeTimeRestClientProxy client = new TeeTimeRestClientProxy();
                    result = client.resetPassword(params[0]);
                } catch (Exception ex) {
                    return ex;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Exception exception) {
                dialog.dismiss();
                dialog = null;
                getActivity().setRequestedOrientation(previousOrientation);

                if (exception != null) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    // Messages from WebServiceException are shown as they are; any other exception
                    // gets the generic failure string.
                    if (exception instanceof WebServiceException)
                        dialogBuilder.setMessage(exception.getMessage());
                    else
                        dialogBuilder.setMessage(getActivity().getString(R.string.loging_failed));
                    dialogBuilder.setPositiveButton(android.R.string.ok, null);
                    dialogBuilder.show();
                }
                else {

                    ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(userNameEditText.getWindowToken(), 0);

                    // Only a PasswordResetActivity host is closed with RESULT_OK; other hosts stay
                    // open.
                    if (getActivity() instanceof PasswordResetActivity) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
            }
        }

        // Runs on the shared thread pool rather than the default serial queue. The raw, untrimmed
        // field text is what gets sent.
        new PasswordResetTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userNameEditText.getText().toString());
    }

    public void skip(View view) {
        // Leaves with RESULT_CANCELED, matching the skip menu item.
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so returning here while logged in closes the screen with
        // RESULT_OK.
        if (new UserManager(getActivity().getApplicationContext()).isUserLoged()) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the reset button is wired to this listener in onCreateView.
        if (view.getId() == R.id.resetButton)
            executeResetPassword(view);

    }
}
