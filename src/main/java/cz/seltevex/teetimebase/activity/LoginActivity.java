/*
 * Shows the login layout. In course-app mode it requests the action-bar overlay window feature,
 * which must happen before super.onCreate and setContentView.
 */
package cz.seltevex.teetimebase.activity;

import android.os.Bundle;
import android.view.Window;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.SettingManager;

public class LoginActivity extends BaseFlurryActivity {
    public static final String SKIP_KEY = "skip_key";
    /**
     * Request code for starting this activity for a result.
     */
    public static final int LOGIN_REQUEST = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (new SettingManager(this).isCourseApp()) {
            this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected String getScreenName() {
        return "LoginActivity";
    }
}
