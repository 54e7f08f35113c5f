package cz.seltevex.teetimebase.activity;

import android.os.Bundle;
import android.view.Menu;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.fragment.PasswordResetFragment;

/**
 * Password reset. Closes with RESULT_OK after a reset or when a user is logged in; with the
 * "skip_key" extra it offers a skip item, which closes it with RESULT_CANCELED.
 */
public class PasswordResetActivity extends BaseFlurryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PasswordResetFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The fragment handles the home and skip items.
        if (getIntent().getBooleanExtra(LoginActivity.SKIP_KEY, false)) {
            getMenuInflater().inflate(R.menu.password_reset, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected String getScreenName() {
        return "PasswordResetActivity";
    }
}
