/*
 * Drives the course app through Robolectric. Each test starts a fresh server and drawer activity,
 * taps a drawer entry, and waits until the screen or the server's recorded calls reach the
 * expected state. It then checks views, started intents and request parameters. Shared helpers
 * read the visible text of a window, build the activity that the last tap started, and find the
 * photo viewer's pager; the static ones are reused by the general mode tests. The server records
 * calls by request name, so their counts and parameters show which downloads the app made and in
 * what order.
 */
package cz.seltevex.teetimebase.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import cz.seltevex.teetimebase.AppRun;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.activity.courses.CourseStatsViewPagerActivity;
import cz.seltevex.teetimebase.activity.courses.PhotoViewPagerActivity;
import cz.seltevex.teetimebase.activity.miniApps.NewsDetailActivity;
import cz.seltevex.teetimebase.model.DrawerMenu;
import standin.StandInServer;

/** The course app's course pages, from its drawer. */
@RunWith(RobolectricTestRunner.class)
public class CourseAppTest {
    /**
     * The current calendar year as text, computed once when the class loads; the statistics
     * screens are expected to send it as their default year.
     */
    static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    private StandInServer server;
    private DrawerActivity activity;

    @Before
    public void setUp() throws Exception {
        // A new server for every test, so calls recorded in one test are not counted in another.
        server = AppRun.server(true);
        activity = AppRun.startCourseApp();
    }

    @After
    public void tearDown() {
        // Stops this test's server so none is left running once the test ends.
        server.stop();
    }

    /**
     * Turns all texts under the window's decor view into one string, so a test can look for a
     * phrase wherever it sits; the list format joins texts with commas, e.g. "Par 4, HCP 5,
     * Stableford average, 1.5".
     */
    static String screen(Activity a) {
        return AppRun.texts(a.getWindow().getDecorView()).toString();
    }

    /**
     * Taps the drawer entry, then waits until the text shows anywhere in the window; the text is
     * also the failure message, so a timeout names what never appeared.
     */
    private void open(DrawerMenu.TYPE type, String text) throws Exception {
        AppRun.tapDrawerItem(activity, type);
        assertTrue(text, AppRun.waitFor(() -> screen(activity).contains(text)));
    }

    /**
     * Robolectric records a started activity without launching it, so this takes the intent from
     * the last start and builds that activity itself, running it through setup and making it
     * visible.
     */
    static <T extends Activity> T next(Class<T> type, Activity from) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().visible().get();
    }

    /**
     * Takes the pager as the first child of the viewer's content view; this holds only while the
     * viewer uses the pager itself as its content.
     */
    private static ViewPager pager(PhotoViewPagerActivity viewer) {
        return (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Whether each page that the viewer has made shows its full picture. */
    private static boolean showsPictures(PhotoViewPagerActivity viewer) {
        // Only the pages the pager has created so far are checked, each with the same size
        // argument.
        for (int i = 0; i < pager(viewer).getChildCount(); i++) {
            if (!AppRun.showsPicture(pager(viewer).getChildAt(i), 160)) return false;
        }
        // An empty pager counts as not showing, so waitFor keeps polling until at least one page
        // exists instead of passing on an empty loop.
        return pager(viewer).getChildCount() > 0;
    }

    @Test
    public void courseInfoShowsContactsDetailPhotoAndPriceList() throws Exception {
        open(DrawerMenu.TYPE.GUIDE, "Eighteen holes around three lakes.");
        String texts = screen(activity);
        assertTrue(texts, texts.contains("Golf Street 1, 100 00 Prague, info@albatros.example, +420 555 010 200")
                && texts.contains("Tuklaty.Free parking") && texts.contains("Weekends and holidays, 2 400 CZK"));
        // The first detail request must carry the course app's own course id.
        assertEquals("21850114", server.calls("GetCoursesDetail").get(0).id);
        LinearLayout facilities = activity.findViewById(R.id.facilitiesGrid);
        // The first row of the facilities grid must hold five items.
        assertEquals(5, ((LinearLayout) facilities.getChildAt(0)).getChildCount());
        // The main photo: the first photo under the picture storage, its space encoded.
        assertTrue(AppRun.waitFor(() -> AppRun.showsPicture(activity.findViewById(R.id.mainImageView), 160)));

        // Tapping the phone number must start a dial intent, not a call, and the tel: URI keeps
        // the number's spaces.
        activity.findViewById(R.id.phoneTextView).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:+420 555 010 200", dial.getAction() + " " + dial.getDataString());
    }

    @Test
    public void galleryOpensTheTappedPhotoInTheViewer() throws Exception {
        AppRun.tapDrawerItem(activity, DrawerMenu.TYPE.GALLERY);
        AbsListView grid = activity.findViewById(R.id.gridView);
        // The grid is filled asynchronously, so the adapter can still be null at first; four
        // photos are expected.
        assertTrue(AppRun.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4));
        // Taps the second photo; the viewer must then open on the same index, 1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        PhotoViewPagerActivity viewer = next(PhotoViewPagerActivity.class, activity);
        assertEquals(1, pager(viewer).getCurrentItem());
        assertTrue(AppRun.waitFor(() -> showsPictures(viewer)));
    }

    @Test
    public void webcamsListCaptionsAndTheViewerIsTitledByTheShownCamera() throws Exception {
        open(DrawerMenu.TYPE.WEBCAMS, "First tee, 18th green");
        AbsListView list = activity.findViewById(android.R.id.list);
        // The thumbnails load anew every 20 s while the list is shown, and its bar stops on pause.
        ProgressBar refresh = ((View) list.getParent()).findViewById(R.id.progressBar);
        // The thumbnail request count before the timer runs, so a reload shows as growth.
        int thumbs = server.calls("lawn-s.png").size();
        // Advancing the main looper 20100 ms, just past the 20 s period, lets the refresh fire
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20100));
        assertTrue(AppRun.waitFor(() -> server.calls("lawn-s.png").size() > thumbs));
        // Pauses the list's activity; over five more seconds of looper time the bar's progress
        // must then stay where it was.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        int progress = refresh.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(progress, refresh.getProgress());
        list.performItemClick(list.getChildAt(0), 0, 0);
        PhotoViewPagerActivity viewer = next(PhotoViewPagerActivity.class, activity);
        // The viewer's title follows the camera of the current page, changing from the first to
        // the second when the pager moves.
        assertEquals("First tee", viewer.getSupportActionBar().getTitle());
        pager(viewer).setCurrentItem(1);
        assertEquals("18th green", viewer.getSupportActionBar().getTitle());
        assertTrue(AppRun.waitFor(() -> showsPictures(viewer)));
    }

    @Test
    public void birdieCardHasACoursePageAndAPagePerHoleAndIsKeptForOfflineUse() throws Exception {
        open(DrawerMenu.TYPE.BIRDIE, "Welcome to Albatros.\nMind the lakes on holes 3, 8 and 16.\n");
        assertEquals("en", server.calls("GetBirdieCard").get(0).params.get("lang"));
        ViewPager pager = activity.findViewById(R.id.pager);
        // 19 pages are one course page followed by one page per hole, so page index 3 is titled
        // Hole 3.
        assertEquals("19 Hole 3", pager.getAdapter().getCount() + " " + pager.getAdapter().getPageTitle(3));
        pager.setCurrentItem(3);
        // Lets the newly selected page lay out before its text is read.
        AppRun.settle();
        assertTrue(screen(activity).contains("Par 3, HCP 15\nCarry the lake; the green slopes back to front."));

        // With no active network the restarted app must show the card it stored, so the card
        // request count stays at one.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity = AppRun.startCourseApp();
        open(DrawerMenu.TYPE.BIRDIE, "Mind the lakes");
        assertEquals(1, server.calls("GetBirdieCard").size());
    }

    @Test
    public void priceListIsTheConfiguredWebPage() throws Exception {
        AppRun.tapDrawerItem(activity, DrawerMenu.TYPE.PRICE_LIST);
        assertEquals("Price list", activity.getTitle().toString());
        WebView web = activity.findViewById(R.id.webView);
        // The page is loaded from the configured address rather than built by the app.
        assertEquals("https://ws.service.example/wsTTmobile/TTmobile.svc/GetPriceList", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void newsListLoadsTheNextPageAtItsEndAndOpensTheTappedNews() throws Exception {
        AppRun.tapDrawerItem(activity, DrawerMenu.TYPE.NEWS);
        AbsListView list = activity.findViewById(android.R.id.list);
        // The first page of news holds ten items; selecting the last one reaches the list's end
        // and asks for the next page.
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10));
        list.setSelection(9);
        // Page 2 adds two items, making twelve.
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 12));
        list.setSelection(11);
        AppRun.settle();
        // Page 2 is short, so no page 3 is asked for.
        assertEquals(3, server.calls("GetNewsList").size());
        // The third recorded call is the one that asked for page 2.
        assertEquals("2", server.calls("GetNewsList").get(2).params.get("page"));

        // After scrolling, child 0 is no longer position 0, so the child index is the position
        // minus the first visible position.
        list.performItemClick(list.getChildAt(10 - list.getFirstVisiblePosition()), 10, 10);
        NewsDetailActivity detail = next(NewsDetailActivity.class, activity);
        // The title arrives with the downloaded detail, so it is polled until it matches.
        assertTrue(AppRun.waitFor(() -> "News 11: Charity cup".equals(String.valueOf(detail.getSupportActionBar().getTitle()))));
        assertEquals("111", server.calls("GetNewsDetail").get(0).id);
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.imagesLinearLayout)).getChildCount());
        WebView body = detail.findViewById(R.id.descriptionWebView);
        // The body is loaded into the web view as HTML data, not from a URL.
        assertEquals("<p>The charity cup raised funds for the local school.</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void newsDetailThatCannotBeLoadedShowsAnErrorAndClosesOnOk() throws Exception {
        // Builds the detail directly from an intent with an id that the server has no news for,
        // without going through the list.
        Intent intent = new Intent().putExtra(NewsDetailActivity.NEWS_ID_TAG, 999);
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        // The error follows the loading dialog.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        assertEquals("999", server.calls("GetNewsDetail").get(0).id);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(dialog.getWindow().getDecorView()).contains(detail.getString(R.string.error_news_download)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        // Pressing OK must finish the activity.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void statisticsShowTheRoundsAndHolesOfTheYearAndNoRoundForAYearNotPlayed() throws Exception {
        AppRun.tapDrawerItem(activity, DrawerMenu.TYPE.COURSE_STATS);
        Spinner rounds = activity.findViewById(R.id.roundSpinner);
        // Two rounds are expected in the spinner once the stats download is in.
        assertTrue(AppRun.waitFor(() -> rounds.getAdapter() != null && rounds.getAdapter().getCount() == 2));
        StandInServer.Call call = server.calls("GetCourseStat").get(0);
        // The first request asks for the course app's own course and the current year.
        assertEquals("21850114 " + YEAR, call.params.get("idCourse") + " " + call.params.get("year"));
        // Most played first; the summary of all courses is not part of the course app.
        assertEquals("Championship", rounds.getSelectedItem().toString());
        // The per-year layout stays hidden in the course app.
        assertEquals(View.GONE, activity.findViewById(R.id.yearStatsLinearLayout).getVisibility());

        activity.findViewById(R.id.showDataButton).performClick();
        CourseStatsViewPagerActivity stats = next(CourseStatsViewPagerActivity.class, activity);
        assertEquals("Championship", stats.getSupportActionBar().getTitle());
        // Seven rounds played, six with a result: brutto 73 to 102, stableford 36 to 42.
        StringBuilder values = new StringBuilder();
        for (int id : new int[]{R.id.playedGamesCountTextView, R.id.playedResultsCountTextView, R.id.bttoMinTextView, R.id.bttoMaxTextView,
                R.id.stbMinTextView, R.id.stbAverageTextView}) values.append(((TextView) stats.findViewById(id)).getText()).append(' ');
        // Values are printed with one decimal, e.g. 73.0, and the counts as whole numbers.
        assertEquals("7 6 73.0 102.0 36.0 38.5 ", values.toString());
        // The first four texts of the high-rank block are the rank label, the hole, its par and
        // HCP, and its average stableford.
        assertEquals("[High HCP, Hole 3, Par 3, HCP 15, ∅1.33 STB]",
                AppRun.texts(stats.findViewById(R.id.mostDifficultHolesHighRankLayout)).subList(0, 4).toString());
        // The hole pages share one download of the round's holes.
        assertTrue(AppRun.waitFor(() -> screen(stats).contains("Par 4, HCP 7")));
        // The hole pages ask for the chosen round's holes by its round id.
        assertEquals("41001", server.calls("GetCourseStipRoundHolesStat").get(0).params.get("idStipulatedRound"));

        ((Spinner) activity.findViewById(R.id.yearHoleStatsSpinner)).setSelection(2);
        // Choosing the third year entry sends a second stats request; a year with no rounds leaves
        // one placeholder entry.
        assertTrue(AppRun.waitFor(() -> server.calls("GetCourseStat").size() == 2 && rounds.getAdapter().getCount() == 1));
        assertEquals(activity.getString(R.string.no_rounds_spinner_title), rounds.getSelectedItem().toString());
        // With only the placeholder selected, the show-data button must be disabled.
        assertFalse(activity.findViewById(R.id.showDataButton).isEnabled());
    }

    @Test
    public void statisticsOfANineHoleRoundHaveAPagePerHole() throws Exception {
        AppRun.tapDrawerItem(activity, DrawerMenu.TYPE.COURSE_STATS);
        Spinner rounds = activity.findViewById(R.id.roundSpinner);
        assertTrue(AppRun.waitFor(() -> rounds.getAdapter() != null && rounds.getAdapter().getCount() == 2));
        // Picks the second round, which has nine holes.
        rounds.setSelection(1);
        activity.findViewById(R.id.showDataButton).performClick();
        CourseStatsViewPagerActivity stats = next(CourseStatsViewPagerActivity.class, activity);
        ViewPager pager = stats.findViewById(R.id.pager);
        // Ten pages are the round page plus one per hole.
        assertTrue(AppRun.waitFor(() -> pager.getAdapter().getCount() == 10));
        // The tab strip, filled anew, still shows the round's tab.
        AppRun.settle();
        // A scroll of 0 means the strip stays at its start, where the round's tab is.
        assertEquals(0, stats.findViewById(R.id.tabs).getScrollX());
        // Index 9 is the ninth hole's page, since page 0 is the round.
        pager.setCurrentItem(9);
        assertTrue(AppRun.waitFor(() -> screen(stats).contains("Par 4, HCP 5, Stableford average, 1.5, Brutto average, 5.5, Stableford development HOLE 9")));
        assertEquals("Front Nine", stats.getSupportActionBar().getTitle());
    }
}
