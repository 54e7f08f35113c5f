/*
 * Shows a tournament result detail from its layout, and on the action-bar up button returns to the
 * screen named in PREVIOUS_ACTIVITY_EXTRA.
 */
package cz.seltevex.teetimebase.activity.tournament;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.BaseFlurryActivity;
import cz.seltevex.teetimebase.activity.DrawerActivity;

public class TournamentResultDetailActivity extends BaseFlurryActivity {
    /**
     * Intent extra key. Its value is compared with Class.getName(), so it must hold a fully
     * qualified activity class name.
     */
    public static String PREVIOUS_ACTIVITY_EXTRA = "PREVIOUS_ACTIVITY_EXTRA";
    public static String FROM_MY_PLAYED_GAMES_EXTRA = "from_my_played_games_extra";
    public static String FROM_MY_OWN_GAMES_EXTRA = "FROM_MY_OWN_GAMES_EXTRA";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tournament_result_detail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent;
            String previousActivityName = getIntent().getStringExtra(PREVIOUS_ACTIVITY_EXTRA);
            if (previousActivityName != null && previousActivityName.equals(DrawerActivity.class.getName())) {
                intent = new Intent(this, DrawerActivity.class);
            } else if (previousActivityName != null && previousActivityName.equals(TournamentPlayedGamesActivity.class.getName())) {
                intent = new Intent(this, TournamentPlayedGamesActivity.class);
            } else {
                intent = new Intent(this, TournamentDetailActivity.class);
            }
            // go back to the previous screen, closing the activities opened above it
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

        // The up event still reaches the superclass after the intent is started.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "TournamentResultDetailActivity";
    }
}
