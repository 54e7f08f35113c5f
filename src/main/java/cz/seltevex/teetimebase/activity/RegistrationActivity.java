package cz.seltevex.teetimebase.activity;

import android.os.Bundle;
import android.view.MenuItem;

import cz.seltevex.teetimebase.fragment.RegistrationFragment;

/**
 * Registration of a new user.
 */
public class RegistrationActivity extends BaseFlurryActivity {
    /**
     * The user name of the last registration sent, so the login form can offer it.
     */
    public static String UserNameFromRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained, and the fragment manager restores it after recreation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RegistrationFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "RegistrationActivity";
    }
}
