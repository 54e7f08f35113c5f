/*
 * Exercises own games in the general mode: creating one through the course and tee form, keeping
 * it as a running game, sending its scores, then viewing, editing and deleting a saved game. setUp
 * logs in, starts the drawer, waits for regions and opens the own game list, which must show the
 * saved game before a test starts. Each screen started from the list is taken with Taps.next. Its
 * intent is peeked beforehand, which leaves it queued, and is passed to back once the screen
 * finishes, so the list reloads. enter waits for the nine score rows and types strokes into them
 * by view id.
 */
package cz.seltevex.teetimebase.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.timessquare.CalendarCellView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import cz.seltevex.teetimebase.AppRun;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.activity.OwnGameCreateActivity;
import cz.seltevex.teetimebase.activity.OwnGameEditActivity;
import cz.seltevex.teetimebase.activity.tournament.TournamentResultDetailActivity;
import cz.seltevex.teetimebase.fragment.DatePickerDialogFragment;
import cz.seltevex.teetimebase.model.DrawerMenu;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.util.DateHelper;
import standin.StandInServer;

/** Own games of the general mode, for jan (hcp 12.4, man), who has played "New Year nine" (41 strokes, 18 points). */
@RunWith(RobolectricTestRunner.class)
public class OwnGameTest {
    private StandInServer server;
    private DrawerActivity drawer;
    /**
     * The own game list opened in setUp; rows are clicked by their position in it.
     */
    private ListView games;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server(false);
        AppRun.login("jan", "secret1");
        drawer = AppRun.startGeneralApp();
        assertTrue(AppRun.waitFor(() -> server.calls("getRegions").size() == 1));
        AppRun.tapDrawerItem(drawer, DrawerMenu.TYPE.OWN_GAME);
        games = drawer.findViewById(android.R.id.list);
        // The list is ready once the saved game's title is shown.
        assertTrue(AppRun.waitFor(() -> shown().contains("New Year nine")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String shown() {
        // All texts of the content frame joined into one string, used both for contains checks and
        // as the failure message.
        return AppRun.texts(drawer.findViewById(R.id.content_frame)).toString();
    }

    /** The nine hole rows of the score screen once loaded, with these strokes typed in. */
    private void enter(Activity edit, int... strokes) throws Exception {
        // Waits for the row at offset 8, the ninth, so all nine rows exist. Called with no
        // strokes, it only waits, as for the reopened games.
        assertTrue(AppRun.waitFor(() -> edit.findViewById(459977223 + 8) != null));
        // Stroke i goes to the row at offset i from 459977223, so hole 1 is offset 0.
        for (int i = 0; i < strokes.length; i++) ((EditText) edit.findViewById(459977223 + i)).setText(String.valueOf(strokes[i]));
    }

    /** Back on the list, which reloads when a screen it started returns. */
    private void back(Intent started) {
        // Answers the started intent with RESULT_CANCELED and no data, and the list reloads on
        // that return as well.
        shadowOf(drawer).receiveResult(started, Activity.RESULT_CANCELED, null);
        AppRun.settle();
    }

    /** The days of their own month that the calendar shows, in order. */
    private static void days(View view, List<CalendarCellView> days) {
        // Hidden views and their children are skipped, so only cells of the shown month are
        // collected.
        if (!view.isShown()) return;
        if (view instanceof CalendarCellView) {
            // Cells of neighbouring months that fill the grid are left out.
            if (((CalendarCellView) view).isCurrentMonth()) days.add((CalendarCellView) view);
        } else if (view instanceof ViewGroup) {
            // Walks the children depth first in child order, so the collected days keep calendar
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) days(((ViewGroup) view).getChildAt(i), days);
        }
    }

    @Test
    public void createsAGameKeepsItRunningThenSendsItsScores() throws Exception {
        drawer.findViewById(R.id.createButton).performClick();
        // peekNextStartedActivity leaves the intent queued and keeps it here for back.
        Intent started = shadowOf(drawer).peekNextStartedActivity();
        OwnGameCreateActivity create = Taps.next(drawer, OwnGameCreateActivity.class);
        // The form listens to its spinners a quarter of a second after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Spinner rounds = create.findViewById(R.id.roundSpinner);
        Taps.course(create, create.getSupportFragmentManager().getFragments().get(0), "Karlstejn Golf Club");
        // Karlstejn has three rounds.
        assertTrue(AppRun.waitFor(() -> rounds.getCount() == 3));
        // Picks Karlstejn's third round before Prague is chosen, so the form has to switch to
        // Prague's only round.
        rounds.setSelection(2);
        AppRun.settle();
        // Prague's one round, from the second tee of its list (red) as picked before.
        Taps.course(create, create.getSupportFragmentManager().getFragments().get(0), "Prague City Golf");
        assertTrue(AppRun.waitFor(() -> AppRun.texts(create.findViewById(R.id.colorSpinner)).contains("Red")));
        ((EditText) create.findViewById(R.id.titleEditText)).setText("Evening nine");
        create.findViewById(R.id.createButton).performClick();

        // Creating opens the score screen for a game not yet sent, titled as a running game.
        OwnGameEditActivity edit = Taps.next(create, OwnGameEditActivity.class);
        assertEquals("Running game", edit.getTitle().toString());
        enter(edit, 4, 3, 4, 5, 3, 4, 4, 3, 5);
        shadowOf(edit).clickMenuItem(R.id.action_save_game);
        // The positive answer keeps the game on the device: a toast, and no CreateOwnGame request,
        // as checked below.
        Taps.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Game saved", ShadowToast.getTextOfLatestToast());
        edit.onBackPressed();
        back(started);
        assertTrue(shown(), shown().contains("Running game") && shown().contains("Evening nine"));
        assertTrue(server.calls("CreateOwnGame").isEmpty());

        // The running game opens with its strokes and is sent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Row 0 is the running game here, and it reopens in the score screen.
        games.performItemClick(games.getChildAt(0), 0, 0);
        started = shadowOf(drawer).peekNextStartedActivity();
        edit = Taps.next(drawer, OwnGameEditActivity.class);
        enter(edit);
        // The ninth hole still holds the 5 typed before saving.
        assertEquals("5", ((EditText) edit.findViewById(459977223 + 8)).getText().toString());
        shadowOf(edit).clickMenuItem(R.id.action_save_game);
        // The negative answer sends the game, after which the score screen finishes.
        Taps.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppRun.waitFor(edit::isFinishing));
        StandInServer.Call created = server.calls("CreateOwnGame").get(0);
        // The game is created for round 42001 with the red tee and the typed title.
        assertEquals(Arrays.asList("42001", "RED", "Evening nine"), Arrays.asList(created.params.get("idStipulatedRound"),
                created.params.get("tee"), created.params.get("name")));
        JSONArray sent = new JSONArray(server.calls("WriteOwnGameScorePost").get(0).params.get("holesScoreData"));
        // Scores go as a JSON array of hole id and value; the first entry is hole 20001 with 4
        // strokes.
        assertEquals("{\"hole\":20001,\"value\":4}", sent.get(0).toString());
        back(started);
        // Par on every hole: 35 strokes; 3 points on the four holes with a stroke (playing hcp 4), 2 on the others.
        assertTrue(AppRun.waitFor(() -> shown().contains("35 / 22") && !shown().contains("Running game")));
        AppRun.tapDrawerItem(drawer, DrawerMenu.TYPE.TOURNAMENT_PLAYED_GAMES);
        // The sent game also appears among the played games.
        assertTrue(AppRun.waitFor(() -> shown().contains("Evening nine")));
    }

    @Test
    public void aTeeBeyondTheNextRoundsListFallsBackToTheDefault() throws Exception {
        drawer.findViewById(R.id.createButton).performClick();
        OwnGameCreateActivity create = Taps.next(drawer, OwnGameCreateActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Spinner rounds = create.findViewById(R.id.roundSpinner);
        Taps.course(create, create.getSupportFragmentManager().getFragments().get(0), "Albatros Golf Resort");
        // Albatros has two rounds.
        assertTrue(AppRun.waitFor(() -> rounds.getCount() == 2));
        // Championship's third men's tee (red), then Front Nine, which has two: yellow and red.
        ((Spinner) create.findViewById(R.id.colorSpinner)).setSelection(2);
        AppRun.settle();
        rounds.setSelection(1);
        AppRun.settle();
        ((EditText) create.findViewById(R.id.titleEditText)).setText("Short nine");
        create.findViewById(R.id.createButton).performClick();
        Taps.next(create, OwnGameEditActivity.class);
        // Front Nine has no third tee, so the stored own game tee falls back to YELLOW, the first
        // of its list.
        assertEquals("YELLOW", new SettingManager(create).getOwnGameTee());
    }

    @Test
    public void aDatePickedAfterTheScreenIsRebuiltIsShown() throws Exception {
        drawer.findViewById(R.id.createButton).performClick();
        ActivityController<OwnGameCreateActivity> controller =
                Robolectric.buildActivity(OwnGameCreateActivity.class, shadowOf(drawer).getNextStartedActivity()).setup().visible();
        controller.get().findViewById(R.id.dateButton).performClick();
        AppRun.settle();
        // The screen turns while the calendar is open; yesterday is tapped in the rebuilt calendar.
        OwnGameCreateActivity create = controller.recreate().get();
        AppRun.settle();
        // The date picker is found by its tag in the rebuilt screen's fragment manager.
        DatePickerDialogFragment picker = (DatePickerDialogFragment) create.getSupportFragmentManager().findFragmentByTag("datePicker");
        List<CalendarCellView> days = new ArrayList<>();
        days(picker.getView(), days);
        // Clicks the cell before today's. Starting at 1 means that on the first of a month nothing
        // is clicked, because yesterday then lies among the other month's cells, which were left
        // out.
        for (int i = 1; i < days.size(); i++) if (days.get(i).isToday()) days.get(i - 1).performClick();
        AppRun.settle();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The button shows yesterday in DateHelper's date format.
        assertEquals(DateHelper.dateFormat(yesterday.getTime()), ((TextView) create.findViewById(R.id.dateButton)).getText().toString());
    }

    @Test
    public void showsEditsAndDeletesASavedGame() throws Exception {
        games.performItemClick(games.getChildAt(1), 1, 1);
        TournamentResultDetailActivity result = Taps.next(drawer, TournamentResultDetailActivity.class);
        // Row 1's detail screen shows the texts Frozen greens, 41 and 18.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(result.getWindow().getDecorView()).containsAll(Arrays.asList("Frozen greens", "41", "18"))));

        games.getChildAt(1).findViewById(R.id.editImageButton).performClick();
        Intent started = shadowOf(drawer).peekNextStartedActivity();
        OwnGameEditActivity edit = Taps.next(drawer, OwnGameEditActivity.class);
        enter(edit);
        assertEquals("Edit game", edit.getTitle().toString());
        ((EditText) edit.findViewById(459977223)).setText("4");
        shadowOf(edit).clickMenuItem(R.id.action_save_game);
        // Saving an existing game sends it at once: no dialog is answered before the screen
        // finishes.
        assertTrue(AppRun.waitFor(edit::isFinishing));
        // The scores are written for the existing game 900001.
        assertEquals("900001", server.calls("WriteOwnGameScorePost").get(0).params.get("idOwnGame"));
        back(started);
        // A stroke less on hole 1, where a stroke is received: a point more.
        assertTrue(AppRun.waitFor(() -> shown().contains("40 / 19")));

        games.getChildAt(1).findViewById(R.id.editImageButton).performClick();
        started = shadowOf(drawer).peekNextStartedActivity();
        edit = Taps.next(drawer, OwnGameEditActivity.class);
        enter(edit);
        edit.findViewById(R.id.deleteButton).performClick();
        // The negative answer confirms the delete, then the screen finishes with a toast.
        Taps.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppRun.waitFor(edit::isFinishing));
        assertEquals("Game deleted", ShadowToast.getTextOfLatestToast());
        back(started);
        // After the reload the deleted game's title is gone.
        assertFalse(shown(), shown().contains("New Year nine"));
    }
}
