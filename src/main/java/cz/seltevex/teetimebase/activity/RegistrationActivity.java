package cz.seltevex.teetimebase.activity;

import android.support.v4.app.Fragment;

import cz.seltevex.teetimebase.fragment.RegistrationFragment;

/**
 * Registration of a new user.
 */
public class RegistrationActivity extends FragmentHostActivity {
    /**
     * The user name of the last registration sent, so the login form can offer it.
     */
    public static String UserNameFromRegistration;

    @Override
    protected Fragment createFragment() {
        return new RegistrationFragment();
    }

    @Override
    protected String getScreenName() {
        return "RegistrationActivity";
    }
}
