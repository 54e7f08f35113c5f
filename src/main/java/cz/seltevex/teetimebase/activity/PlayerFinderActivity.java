/*
 * Shows the player finder layout with an Up button. Up goes to the reservation screen, or to
 * DrawerActivity when the finder was opened for favourite playmates. CLEAR_TOP with SINGLE_TOP
 * removes screens above an existing instance of the target and delivers the intent to that
 * instance rather than creating a new one. In course-app mode, the action-bar overlay is requested
 * before the window content is set.
 */
package cz.seltevex.teetimebase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.Window;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.reservation.PlayerReservationActivity_v2;
import cz.seltevex.teetimebase.fragment.PlayerFinderFragment;
import cz.seltevex.teetimebase.model.SettingManager;

public class PlayerFinderActivity extends BaseFlurryActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (new SettingManager(this).isCourseApp()) {
            this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_finder);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The finder type comes from this activity's intent extra and may be null.
        String playerFinderType = this.getIntent().getStringExtra(PlayerFinderFragment.PLAYER_FINDER_TYPE_EXTRA);
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(PlayerFinderActivity.this, PlayerReservationActivity_v2.class);
            // The isEmpty check covers null, so equals is only called on a non-empty string.
            if (!TextUtils.isEmpty(playerFinderType) && playerFinderType.equals(PlayerFinderFragment.FAVORITE_PLAYMATES)) {
                intent = new Intent(this, DrawerActivity.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName(){
        return "PlayerFinderActivity";
    }

}
