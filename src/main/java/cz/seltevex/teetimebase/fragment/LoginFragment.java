/*
 * Log-in screen. The user name and password are validated, the network is checked, and a log-in
 * task then runs on the thread pool. The task's callback passes the host activity to onLoggedIn
 * only when it returned no exception and the fragment is still attached. When the fragment
 * resumes, a user name left in a static field by the registration screen fills the user field. In
 * the course app, the log-in button gets a tinted background.
 */
package cz.seltevex.teetimebase.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.activity.PasswordResetActivity;
import cz.seltevex.teetimebase.activity.RegistrationActivity;
import cz.seltevex.teetimebase.asynch.LoginAndInitPlayMatesTask;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.util.Network;
import cz.seltevex.teetimebase.util.PushNotificationHelper;

/**
 * Log-in form, with links to registration and password reset. After a successful log-in the
 * device is registered for pushes with the user; in the drawer the main view and the menu are
 * shown again, any other host is closed with RESULT_OK.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Both fields are bound in onCreateView, then read by onResume, validation and login.
     */
    private EditText userNameEditText;
    private EditText passwordEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        userNameEditText = (EditText) view.findViewById(R.id.userNameEditText);
        passwordEditText = (EditText) view.findViewById(R.id.passwordEditText);
        Button loginButton = (Button) view.findViewById(R.id.loginButton);

        if (new SettingManager(getActivity()).isCourseApp())
            loginButton.setBackgroundDrawable(App.getTintedButtonBackground(getActivity()));

        // One listener serves all three buttons, and onClick tells them apart by view id.
        loginButton.setOnClickListener(this);
        view.findViewById(R.id.registrationButton).setOnClickListener(this);
        view.findViewById(R.id.passwordResetButton).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.log_in);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a registration, its user name is offered once.
        if (!TextUtils.isEmpty(RegistrationActivity.UserNameFromRegistration)) {
            userNameEditText.setText(RegistrationActivity.UserNameFromRegistration);
            // Cleared after use, so a later resume does not overwrite what the user has typed.
            RegistrationActivity.UserNameFromRegistration = null;
        }
    }

    private boolean validation() {
        // Both fields are checked, so both show their error.
        boolean valid = true;
        for (EditText editText : new EditText[]{userNameEditText, passwordEditText}) {
            // The check trims, but login sends the raw text. So "  " fails here, while " bob "
            // passes and is sent with its spaces.
            if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                editText.setError(getString(R.string.error_empty_field));
                valid = false;
            }
        }
        return valid;
    }

    private void login() {
        // Short-circuit order: when validation fails, the network is not checked and no network
        // toast appears.
        if (!validation() || !Network.isNetworkAvailableToast(getActivity()))
            return;

        new LoginAndInitPlayMatesTask(getActivity(), userNameEditText.getText().toString(), passwordEditText.getText().toString()) {
            @Override
            protected void onPostExecute(Exception ex) {
                super.onPostExecute(ex);
                // getActivity() is null if the fragment was detached while the task ran, and then
                // nothing more happens.
                if (ex == null && getActivity() != null) {
                    onLoggedIn(getActivity());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onLoggedIn(Activity activity) {
        // Push registration comes first, before either branch changes the screen.
        PushNotificationHelper.initPushNotification(activity);
        // The drawer host stays open and swaps its content, while any other host returns to its
        // caller.
        if (activity instanceof DrawerActivity) {
            Toast.makeText(activity, R.string.you_are_logged_in, Toast.LENGTH_LONG).show();
            ((DrawerActivity) activity).setMainFragmentView();
            ((DrawerActivity) activity).invalidateMenu(true);
        } else {
            // A caller that started this screen for a result gets RESULT_OK. Failure paths never
            // set a result here.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.loginButton) {
            login();
        } else if (v.getId() == R.id.registrationButton) {
            startActivity(new Intent(getActivity(), RegistrationActivity.class));
        } else if (v.getId() == R.id.passwordResetButton) {
            startActivity(new Intent(getActivity(), PasswordResetActivity.class));
        }
    }
}
