/*
 * Drives the course app under Robolectric against a StandInServer that is started for each test
 * and stopped after it, checking the playing handicap screen and the course manager statistics.
 * Each test logs in, taps a drawer entry, then reads the shown texts through AppRun.texts and the
 * requests the server recorded through server.calls. The three manager tests share
 * openManagerStats, which needs the activity and server from setUp. The strokes and value helpers
 * read views of whatever screen is shown at the time, so they only work after the matching drawer
 * entry has been opened.
 */
package cz.seltevex.teetimebase.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import cz.seltevex.teetimebase.AppRun;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.ScoreTableViewPlayingHCP;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.activity.SelectHcpDialog;
import cz.seltevex.teetimebase.fragment.SelectMonthYearDialog;
import cz.seltevex.teetimebase.model.DrawerMenu;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.tabledata.HoleResult;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.StandInServer;

/** The course app's playing handicap calculator for jan (hcp 12.4, man) and manager statistics for petr. */
@RunWith(RobolectricTestRunner.class)
public class CourseAppToolsTest {
    /**
     * Created anew for every test, so server.calls lists only the requests of the running test,
     * and get(0) is its first request of that name.
     */
    private StandInServer server;
    private DrawerActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server is started before the activity, so the requests the course app sends as it
        // starts already have an answer.
        server = AppRun.server(true);
        activity = AppRun.startCourseApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Strokes received on each hole, in hole order. */
    private String strokes(int holes) {
        // The cast holds only while the playing handicap screen is shown, so strokes must be
        // called after PLAYING_HCP has been tapped; asking for more holes than there are rows
        // makes get(i) throw.
        List<HoleResult> rows = ((ScoreTableViewPlayingHCP) activity.findViewById(R.id.scoreTableView)).getResults().getData();
        StringBuilder strokes = new StringBuilder();
        // Appends each row's value with no separator, so 18 single-digit values give an
        // 18-character string; a value of two digits would run into its neighbour.
        for (int i = 0; i < holes; i++) strokes.append(rows.get(i).get(HoleResult.STROKES_COLUMN));
        return strokes.toString();
    }

    @Test
    public void playingHcpOfTheCourseRoundsSpreadByHoleIndex() throws Exception {
        AppRun.login("jan", "secret1");
        AppRun.tapDrawerItem(activity, DrawerMenu.TYPE.PLAYING_HCP);
        // The 18 holes come first, though the server lists the nine first. Men's yellow tee:
        // 12.4 * 130 / 113 + 72.1 - 72 = 14.4, so 14 strokes: none on the holes of index 15 to 18.
        assertEquals("Your par: 86 (+14)", Taps.myPar(activity));
        // The first round-parameters request names course 21850114, the same course id the manager
        // statistics request carries below.
        assertEquals("21850114", server.calls("GetStipRoundParams").get(0).id);
        assertTrue(AppRun.texts(activity.findViewById(R.id.contentLayout)).containsAll(Arrays.asList("Championship", "6189 m")));
        // Fourteen 1s and four 0s: holes 3, 7, 11 and 16 in hole order are the ones indexed 15 to
        // 18, so they get no stroke.
        assertEquals("110111011101111011", strokes(18));

        ((Spinner) activity.findViewById(R.id.sexSpinner)).setSelection(1);
        // Lets the sex change take effect before the round spinner is changed.
        AppRun.settle();
        ((Spinner) activity.findViewById(R.id.roundSpinner)).setSelection(1);
        // Front nine, women's red: 12.4 * 128 / 113 / 2 + 36.4 - 36 = 7.4; the nine's holes ranked by index.
        assertEquals("Your par: 43 (+7)", Taps.myPar(activity));
        // A nine-hole round hides the hole choice.
        assertEquals(View.GONE, activity.findViewById(R.id.holeRadioGroup).getVisibility());
        // Seven strokes over the nine holes: the two holes ranked last by index, holes 3 and 7
        // here, get 0.
        assertEquals("110111011", strokes(9));

        // Handicap 18.2 scrolled in the pickers (whole numbers start at +8): 10.3 + 0.4, so 11 strokes.
        SelectHcpDialog hcp = Taps.hcpDialog(activity);
        // Scrolling 26 steps from +8 passes +7 down to 0 (8 steps), then 1 up to 18 (18 steps),
        // landing on 18; numberPicker2 scrolled by 2 gives the tenths, .2.
        Taps.scroll(hcp, R.id.numberPicker1, 26);
        Taps.scroll(hcp, R.id.numberPicker2, 2);
        assertEquals("18.2", AppRun.texts(activity.findViewById(R.id.setHcpButton)).get(0));
        // 10.7 rounds to 11, and the front nine's par 36 + 11 gives 47.
        assertEquals("Your par: 47 (+11)", Taps.myPar(activity));
        hcp.dismiss();
        // The dialog, reopened after dismiss, still holds tenths 2, so the picked value is kept
        // beyond the dialog.
        assertEquals(2, ((NumberPicker) Taps.hcpDialog(activity).getDialog().findViewById(R.id.numberPicker2)).getValue());
    }

    /** Petr manages the course: today 2 home and 2 paying golfers (1500, 1200); 28 days ago 1 and 1; 52 weeks ago 0 and 3. */
    private void openManagerStats() throws Exception {
        // Logs in after setUp has started the activity, which is why the drawer has to be rebuilt
        // on the next line.
        AppRun.login("petr", "secret3");
        // The drawer is rebuilt as after a login; the manager entry comes with the manager courses.
        activity.invalidateMenu(false);
        AppRun.tapDrawerItem(activity, DrawerMenu.TYPE.MANAGER_OWNER);
        // Waits until the overall section has any text, that is until the statistics answer has
        // been shown; reading values before that would find no texts.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(activity.findViewById(R.id.overallStatsLayout)).size() > 0));
    }

    private String value(int section, int label) {
        List<String> texts = AppRun.texts(activity.findViewById(section));
        // Takes the text that follows the label's text in view order. A missing label gives
        // indexOf -1, so the section's first text is returned instead of an error.
        return texts.get(texts.indexOf(activity.getString(label)) + 1);
    }

    @Test
    public void managerStatsShowTodayComparedWithEarlierDays() throws Exception {
        openManagerStats();
        // The first statistics request carries the course, the day comparison that is chosen by
        // default, and petr's user id.
        StandInServer.Call call = server.calls("GetCourseManagerStat").get(0);
        assertEquals(Arrays.asList("21850114", "day", "7003"),
                Arrays.asList(call.params.get("idCourse"), call.params.get("comparisionType"), call.params.get("idUser")));
        // Today's two paying golfers.
        assertEquals("2", value(R.id.overallStatsLayout, R.string.overall_stats_dist_cnt_paid_golfer));
        // 1500 + 1200 = 2700 from today's paying golfers, shown with a thousands separator.
        assertEquals("2,700", value(R.id.overallStatsLayout, R.string.overall_stats_dist_sum_sales));
        // 2 home and 2 paying golfers today make 4 on the course.
        assertEquals("4", value(R.id.currentStatsLayout, R.string.current_stats_cnt_golfer_on_course));
        // Paid fees: 52 weeks ago, today, 28 days ago.
        View fees = ((ViewGroup) activity.findViewById(R.id.comparisonLayout)).getChildAt(1);
        // Child 1 of the comparison layout is the paid fees row. Its previous, current and next
        // cells hold 3 from 52 weeks ago, 2 today and 1 from 28 days ago.
        assertEquals("[3, 2, 1]", Arrays.asList(AppRun.texts(fees.findViewById(R.id.valuePrevTextView)).get(0),
                AppRun.texts(fees.findViewById(R.id.currentTextView)).get(0), AppRun.texts(fees.findViewById(R.id.valueNextTextView)).get(0)).toString());

        activity.findViewById(R.id.monthRadioButton).performClick();
        // Choosing month sends a second request; waitFor polls until it is recorded, so index 1
        // below is that request.
        assertTrue(AppRun.waitFor(() -> server.calls("GetCourseManagerStat").size() == 2));
        assertEquals("month", server.calls("GetCourseManagerStat").get(1).params.get("comparisionType"));
    }

    @Test
    public void managerStatsShowTheServersRefusalWhenThePasswordNoLongerHolds() throws Exception {
        openManagerStats();
        // The password was changed elsewhere since the login.
        new UserManager(activity).setPassword("old-secret");
        // Refreshing sends the request again with the changed password, and the server refuses it.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No statistics rights for this course"));
        // After the refusal no data section is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.dataLinearLayout).getVisibility());
    }

    @Test
    public void managerStatsYearPickerStillListsAndReportsYearsAfterARotation() throws Exception {
        openManagerStats();
        // Year comparison first, so the period picker that opens next lists years; the wait on the
        // next line makes sure its answer has arrived.
        activity.findViewById(R.id.yearRadioButton).performClick();
        assertTrue(AppRun.waitFor(() -> server.calls("GetCourseManagerStat").size() == 2));
        activity.findViewById(R.id.selectPeriodLayout).performClick();
        AppRun.settle();
        // recreate rebuilds the activity as a rotation does, and the fragment manager restores the
        // picker under its tag "monthPicker".
        activity.recreate();
        AppRun.settle();
        // The picker is shown again, now in the recreated activity.
        DrawerActivity rotated = (DrawerActivity) ShadowDialog.getLatestDialog().getOwnerActivity();
        SelectMonthYearDialog picker = (SelectMonthYearDialog) rotated.getSupportFragmentManager().findFragmentByTag("monthPicker");
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Five years, newest first, counted back from the current year of the device clock, so the
        // expected list follows the day the test runs.
        assertEquals(Arrays.asList(year + "", year - 1 + "", year - 2 + "", year - 3 + "", year - 4 + ""), AppRun.texts(picker.getView()));

        ((StickyListHeadersListView) picker.getView().findViewById(R.id.list)).getWrappedList().performItemClick(null, 1, 1);
        assertEquals("Year " + (year - 1), AppRun.texts(rotated.findViewById(R.id.titlePeriodTextView)).get(0));
    }
}
