/*
 * Robolectric tests drive the course app's tournament screens the way a user does: they start the
 * app through AppRun, optionally log in, tap drawer items, list rows, tabs and dialog buttons, and
 * then build each activity the app started from the intent it recorded. Data comes from the server
 * that AppRun.server starts. Assertions check both the visible texts, as flattened by
 * AppRun.texts, and the parameters of the server calls recorded under each method name. setUp
 * clears static state so that every test starts like a new process, and tearDown stops the server.
 * The helper next stores the intent it followed in opened, and later receiveResult calls return
 * that intent to the calling activity, so next has to run before them.
 */
package cz.seltevex.teetimebase.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.Callable;

import cz.seltevex.teetimebase.AppRun;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.activity.LoginActivity;
import cz.seltevex.teetimebase.activity.WebViewActivity;
import cz.seltevex.teetimebase.activity.tournament.TournamentDetailActivity;
import cz.seltevex.teetimebase.activity.tournament.TournamentFilterActivity;
import cz.seltevex.teetimebase.activity.tournament.TournamentResultDetailActivity;
import cz.seltevex.teetimebase.fragment.PersonalPageFragment;
import cz.seltevex.teetimebase.fragment.TournamentPlayedGamesPagerFragment;
import cz.seltevex.teetimebase.model.DrawerMenu;
import cz.seltevex.teetimebase.model.MyReservationDataCache;
import cz.seltevex.teetimebase.model.tournament.TournamentCategoryCache;
import cz.seltevex.teetimebase.model.tournament.TournamentFilter;
import cz.seltevex.teetimebase.push.TTFCMService;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.StandInServer;

/**
 * The tall screen lets the lists lay out more of their rows as child views, and both tap and the
 * lock check only see rows that have a child view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class TournamentTest {
    /**
     * Recorded calls are listed per method name in the order they arrive, so get(0) is the first
     * request of that kind in the test.
     */
    private StandInServer server;
    private DrawerActivity app;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server(true);
        // As in a new process of the app.
        for (Class<?> type : new Class<?>[]{TournamentFilter.class, TournamentCategoryCache.class}) {
            // Each singleton keeps its object in a static field named instance. Setting it to null
            // makes the next getInstance build a fresh one, so filter dates or cached categories
            // from an earlier test do not carry over. If the field is renamed, getDeclaredField
            // throws and every test fails in setUp.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // These caches and the static year also outlive a test in the same JVM. Without clearing
        // them, the played games screen could keep a year picked earlier, and the assertion that
        // year is the current one would fail.
        MyReservationDataCache.getInstance().clear();
        TournamentPlayedGamesPagerFragment.selectedYear = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The collection's toString joins the texts as "[a, b]", the same form the exact asserts
     * compare. Replacing newlines with spaces lets contains match a text that spans several lines.
     */
    static String screen(Activity activity) {
        return AppRun.texts(activity.getWindow().getDecorView()).toString().replace("\n", " ");
    }

    /** The view and the texts of one tab of a pager screen. */
    static View pageView(FragmentActivity activity, int tab) {
        // The pager adapter tags each page fragment with "android:switcher:", the pager id and the
        // page position. A page the pager has not created yet gives no fragment, and getView then
        // throws, so tests select that tab or a neighbouring one first.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView();
    }

    static String page(FragmentActivity activity, int tab) {
        return AppRun.texts(pageView(activity, tab)).toString();
    }

    static void until(Callable<Boolean> condition) throws Exception {
        // Fails the test when AppRun.waitFor reports that the condition never held.
        assertTrue(AppRun.waitFor(condition));
    }

    static void tab(Activity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Settling lets the page created by the tab change run its loads before the caller reads
        // it.
        AppRun.settle();
    }

    /** Taps the list row that shows the text, or selects the spinner item, as a finger does. */
    static void tap(View view, String text) {
        // StickyListHeadersListView is not an AdapterView itself, so the rows live in its wrapped
        // list. Child i is the i-th laid-out row, so its adapter position is the first visible
        // position plus i; for example, with position 5 at the top, child 0 clicks position 5.
        // Rows without a child view are skipped, and every row that matches is clicked.
        AdapterView<?> rows = view instanceof StickyListHeadersListView ? ((StickyListHeadersListView) view).getWrappedList() : (AdapterView<?>) view;
        for (int i = 0; i < rows.getCount(); i++) {
            // Spinner items are matched by their whole toString and selected without a click.
            // There is no break, so when several items are equal, the last one wins.
            if (rows instanceof Spinner && rows.getItemAtPosition(i).toString().equals(text)) ((Spinner) rows).setSelection(i);
            View row = rows.getChildAt(i);
            if (!(rows instanceof Spinner) && row != null && AppRun.texts(row).contains(text)) rows.performItemClick(row, rows.getFirstVisiblePosition() + i, 0);
        }
        AppRun.settle();
    }

    /**
     * The intent the last next call followed. Tests hand it to receiveResult so the caller gets
     * the result as if that activity had finished.
     */
    static Intent opened;

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so a later call returns the activity started
        // after it.
        opened = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), opened.getComponent().getClassName());
        // setup creates, starts and resumes the activity, and visible attaches its window so that
        // isShown and layout behave as on screen.
        T activity = Robolectric.buildActivity(type, opened).setup().visible().get();
        AppRun.settle();
        return activity;
    }

    static void yes() {
        // Settling first lets a dialog that is shown asynchronously appear before it is looked up.
        AppRun.settle();
        // The latest dialog is either a support or a platform AlertDialog. The two are unrelated
        // classes with the same getButton, hence the two casts. When no dialog has been shown, the
        // test stops with an exception.
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        // The second settle lets the requests started by the positive button finish.
        AppRun.settle();
    }

    /** The course app, Jan logged in or nobody, on the drawer item. */
    private void start(boolean jan, DrawerMenu.TYPE item) throws Exception {
        app = AppRun.startCourseApp();
        // Login happens after the app has started and before the drawer item is tapped, so the
        // screen loads with the golfer already known.
        if (jan) AppRun.login("jan", "secret1");
        AppRun.tapDrawerItem(app, item);
    }

    private TournamentDetailActivity open(String name) throws Exception {
        // Waits for the row to be loaded before tapping it. next then sets opened, which tests
        // later use to return to the list.
        until(() -> screen(app).contains(name));
        tap(app.findViewById(android.R.id.list), name);
        return next(app, TournamentDetailActivity.class);
    }

    @Test
    public void listShowsTheCourseTournamentsOfTwoWeeksLockedWhileRegistrationIsClosed() throws Exception {
        start(false, DrawerMenu.TYPE.TOURNAMENTS);
        until(() -> screen(app).contains("Club Championship"));
        String s = screen(app);
        assertTrue(s, s.contains("Spring Cup") && !s.contains("Albatros Trophy") && !s.contains("Prague Open"));
        ViewGroup rows = ((StickyListHeadersListView) app.findViewById(android.R.id.list)).getWrappedList();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only the row with Club Championship may show the lock, and every other laid-out row
            // must hide it with GONE.
            boolean closed = AppRun.texts(rows.getChildAt(i)).contains("Club Championship");
            assertEquals(closed ? View.VISIBLE : View.GONE, rows.getChildAt(i).findViewById(R.id.lockImageView).getVisibility());
        }
        StandInServer.Call call = server.calls("GetTournaments").get(0);
        assertEquals("21850114", call.params.get("idCourse"));
        // With nobody logged in, the app sends -1 as the golfer id.
        assertEquals("-1", call.params.get("idLoggedGolfer"));
    }

    @Test
    public void filterDatesBringPastTournamentsWithResultsAndScorecards() throws Exception {
        start(false, DrawerMenu.TYPE.TOURNAMENTS);
        shadowOf(app).clickMenuItem(R.id.action_filter);
        TournamentFilterActivity filter = next(app, TournamentFilterActivity.class);
        // In the course app, the layout with the filter's other fields is hidden.
        assertEquals(View.GONE, filter.findViewById(R.id.hideForCourseAppLayout).getVisibility());
        filter.findViewById(R.id.dateFromButton).performClick();
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -7);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DATE));
        yes();
        filter.findViewById(R.id.bookButton).performClick();
        assertTrue(filter.isFinishing());
        // Returning OK to the list makes it reload with the new dates, which is why the past
        // Albatros Trophy can then be opened.
        shadowOf(app).receiveResult(opened, Activity.RESULT_OK, null);
        TournamentDetailActivity detail = open("Albatros Trophy");
        tab(detail, 3);
        until(() -> page(detail, 3).contains("Novak Jan"));
        // The regex checks the ranking order: rank, name, then points, one row after another.
        assertTrue(page(detail, 3), page(detail, 3).matches(".*1\\., Novak Jan, 40.*2\\., Dvorak Petr, 38.*3\\., Kral Martin, 31.*"));
        tap(pageView(detail, 3).findViewById(android.R.id.list), "Novak Jan");
        TournamentResultDetailActivity card = next(detail, TournamentResultDetailActivity.class);
        until(() -> screen(card).contains("Albatros Trophy, Albatros Golf Resort, 12.4, 12.1, 80, 40"));
        // Opened from the results list, the golfer is sent with Y. From played games, the next
        // test expects N.
        assertEquals("Y", server.calls("GetResultGolfer").get(0).params.get("IsGolferFederationId"));
    }

    @Test
    public void detailShowsTheTournamentItsAttachmentsAndKeepsAFavourite() throws Exception {
        start(false, DrawerMenu.TYPE.TOURNAMENTS);
        TournamentDetailActivity detail = open("Spring Cup");
        until(() -> page(detail, 0).contains("Season opening stableford tournament."));
        assertTrue(page(detail, 0), page(detail, 0).contains("Ladies, Stableford, Yes, Yes, Tees, Tee, HCP, Age, Sex, Round 1, Yellow, 0 - 54, M, Red, 0 - 36, F"));
        tab(detail, 4);
        until(() -> page(detail, 4).contains("Propositions"));
        tap(pageView(detail, 4).findViewById(android.R.id.list), "Course map");
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // An attachment opens a WebViewActivity, with its address passed in the URL_TAG extra.
        assertTrue(web.getStringExtra("URL_TAG").endsWith("/files/lawn.png"));
        // A favourite is listed first again, under its own header.
        tab(detail, 0);
        shadowOf(detail).clickMenuItem(R.id.menu_fav);
        shadowOf(app).receiveResult(opened, Activity.RESULT_CANCELED, null);
        until(() -> screen(app).contains("Favourite tournaments"));
        String s = screen(app);
        // With two occurrences, one under the favourites header and one in its date section, split
        // gives three parts. Trailing empty parts are dropped, but the screen text continues after
        // the second occurrence.
        assertEquals(s, 3, s.split("Spring Cup").length);
    }

    @Test
    public void registeringShowsInTheDetailTheRegisteredTheStartListAndMyRegistrations() throws Exception {
        start(true, DrawerMenu.TYPE.TOURNAMENT_REGISTRATIONS);
        // A fresh golfer starts without registrations, which the end of the test relies on when it
        // finds Spring Cup in this list.
        assertTrue(screen(app), screen(app).contains("No reservations"));
        AppRun.tapDrawerItem(app, DrawerMenu.TYPE.TOURNAMENTS);
        TournamentDetailActivity detail = open("Spring Cup");
        until(() -> page(detail, 1).contains("Registered: 3"));
        detail.findViewById(R.id.tournamentRegisterButton).performClick();
        yes();
        until(() -> detail.findViewById(R.id.tournamentUnregisterButton).isShown());
        assertEquals("Registration successful", ShadowToast.getTextOfLatestToast());
        // 3001 is the id the server gives jan, the logged-in golfer.
        assertEquals("3001", server.calls("TournamentRegisterGolfer").get(0).params.get("idGolfer"));
        until(() -> page(detail, 1).contains("Registered: 4"));
        tab(detail, 2);
        // The start list adds the new registrant last in the 9:00 group.
        until(() -> page(detail, 2).contains("9:00, Hole 1, Dvorak Petr, Svobodova Eva, Vesely Tomas, Novak Jan"));
        AppRun.tapDrawerItem(app, DrawerMenu.TYPE.TOURNAMENT_REGISTRATIONS);
        until(() -> screen(app).contains("Spring Cup"));
        tap(app.findViewById(android.R.id.list), "Spring Cup");
        TournamentDetailActivity mine = next(app, TournamentDetailActivity.class);
        mine.findViewById(R.id.tournamentUnregisterButton).performClick();
        yes();
        until(() -> mine.findViewById(R.id.tournamentRegisterButton).isShown());
        // 4001 is the id of Spring Cup, as the push test also uses.
        assertEquals("4001", server.calls("TournamentUnregisterGolfer").get(0).params.get("idTournament"));
        until(() -> page(mine, 1).contains("Registered: 3"));
    }

    @Test
    public void registrationNeedsALoginAndAFreePlaceAndOpenRegistration() throws Exception {
        start(false, DrawerMenu.TYPE.TOURNAMENTS);
        TournamentDetailActivity detail = open("Spring Cup");
        // Logged out, register asks for the login; after it the dialog comes by itself.
        detail.findViewById(R.id.tournamentRegisterButton).performClick();
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        AppRun.login("anna", "secret8");
        // Returning OK from the login makes the detail check the new golfer's registration (3008,
        // anna) and then show the confirmation dialog without another tap.
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, null);
        AppRun.settle();
        assertEquals("3008", server.calls("IsRegisteredInTournament").get(0).params.get("idGolfer"));
        yes();
        // The ladies' only place is taken: the server's message, nothing registered.
        until(() -> AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The category Ladies is full."));
        // After the server's refusal, the register button stays, so nothing was registered.
        assertTrue(detail.findViewById(R.id.tournamentRegisterButton).isShown());
        // Closed registration: no buttons.
        shadowOf(app).receiveResult(opened, Activity.RESULT_CANCELED, null);
        detail = open("Club Championship");
        assertEquals(View.GONE, detail.findViewById(R.id.tournamentRegisterButton).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tournamentUnregisterButton).getVisibility());
    }

    @Test
    public void registeredPlayersAreListedByCategoryEvenWithoutCategories() throws Exception {
        start(true, DrawerMenu.TYPE.TOURNAMENTS);
        TournamentDetailActivity detail = open("Spring Cup");
        tab(detail, 1);
        tap(pageView(detail, 1).findViewById(R.id.categorySpinner), "Ladies");
        until(() -> page(detail, 1).contains("Registered: 1 / 1"));
        assertEquals("[Ladies, Registered: 1 / 1, Svobodova Eva, Prague City Golf, HCP 24.0]", page(detail, 1));
        // The first registrations call covers all categories, and the second, after picking
        // Ladies, carries that category's id.
        assertEquals("5002", server.calls("GetTournamentRegistrationsWithAttachments").get(1).params.get("idTournCat"));
        tap(pageView(detail, 1).findViewById(android.R.id.list), "Svobodova Eva");
        Intent personal = shadowOf(detail).getNextStartedActivity();
        // Tapping a player starts the personal page with the golfer's id and last name as extras.
        assertEquals(3002, personal.getIntExtra(PersonalPageFragment.GOLFER_ID_EXTRA, 0));
        assertEquals("Svobodova", personal.getStringExtra(PersonalPageFragment.GOLFER_LAST_NAME_EXTRA));
        // Back from the attachments, the count still follows the category. The pager jumps, as a
        // tab's scroll keeps the pages it passes until frames end it, and none are drawn here.
        ViewPager pager = detail.findViewById(R.id.pager);
        pager.setCurrentItem(4, false);
        AppRun.settle();
        pager.setCurrentItem(1, false);
        AppRun.settle();
        assertTrue(page(detail, 1), page(detail, 1).contains("Registered: 1 / 1, Svobodova Eva"));
        tap(pageView(detail, 1).findViewById(R.id.categorySpinner), "Men");
        until(() -> page(detail, 1).contains("Registered: 2 / 40"));
        // A tournament without categories lists its registered all the same.
        TournamentDetailActivity junior = open("Junior Open");
        until(() -> page(junior, 1).contains("Vesely Tomas"));
        // Without categories, the spinner offers only All, and the count has no limit after a
        // slash.
        assertEquals("[All, Registered: 1, Vesely Tomas, Prague City Golf, HCP 54.0]", page(junior, 1));
    }

    @Test
    public void startListHasARoundPickerAndFollowsTheCategory() throws Exception {
        start(false, DrawerMenu.TYPE.TOURNAMENTS);
        TournamentDetailActivity detail = open("Club Championship");
        tab(detail, 2);
        until(() -> page(detail, 2).contains("Cerna Lucie"));
        // The 1 and 2 are the round radio buttons, and the page shows round one by default.
        assertEquals("[All, 1, 2, 8:00, Hole 1, Dvorak Petr, Horakova Tereza, Cerna Lucie]", page(detail, 2));
        detail.findViewById(R.id.roundTwoRadioButton).performClick();
        tap(pageView(detail, 2).findViewById(R.id.categorySpinner), "Championship");
        // Round two in the Championship category leaves out Cerna Lucie. The radio button stays
        // checked after the category changes.
        until(() -> page(detail, 2).equals("[Championship, 1, 2, 8:00, Hole 1, Dvorak Petr, Horakova Tereza]"));
        assertTrue(((RadioButton) detail.findViewById(R.id.roundTwoRadioButton)).isChecked());
    }

    @Test
    public void playedGamesListTheYearsRoundsAndOpenTheScorecard() throws Exception {
        start(true, DrawerMenu.TYPE.TOURNAMENT_PLAYED_GAMES);
        until(() -> screen(app).contains("Albatros Trophy"));
        // A no-contest tournament shows -- in place of points.
        assertTrue(screen(app), screen(app).contains("Friday Scramble, Albatros Golf Resort, No contest tournament, -- / 40"));
        StandInServer.Call call = server.calls("GetPlayedGames").get(0);
        assertEquals("3001", call.params.get("idGolfer"));
        // Without a picked year, the screen asks for the current year.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), call.params.get("year"));
        // One year an item, from this year back to the year the golfer registered.
        Spinner years = (Spinner) ((ViewGroup) app.findViewById(R.id.toolbar)).getChildAt(0);
        // The spinner lists the years from the current one down to 2015 inclusive, which is the
        // current year minus 2015 plus one items.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2015 + 1, years.getCount());
        tap(app.findViewById(android.R.id.list), "Albatros Trophy");
        TournamentResultDetailActivity card = next(app, TournamentResultDetailActivity.class);
        until(() -> screen(card).contains("80"));
        assertEquals("N", server.calls("GetResultGolfer").get(0).params.get("IsGolferFederationId"));
        card.findViewById(R.id.allResutsButton).performClick();
        TournamentDetailActivity detail = next(card, TournamentDetailActivity.class);
        // Opened from the scorecard, the detail starts on the results tab, index 3.
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem());
        until(() -> page(detail, 3).contains("Novak Jan"));
    }

    @Test
    public void friendRegisteredPushOpensTheTournament() throws Exception {
        start(true, DrawerMenu.TYPE.NEWS);
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("category", "TTC_FRIENDTOURN");
        data.putString("tournid", "4001");
        data.putString("id", "7");
        // The message names the friend-registration category and the tournament id, and it is fed
        // straight to the service as if it had come from the messaging service.
        Robolectric.buildService(TTFCMService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> shadowOf(manager).size() == 1);
        // The service loads the tournament with the logged-in golfer's id before it posts exactly
        // one notification.
        assertEquals("3001", server.calls("GetTournament").get(0).params.get("idGolfer"));
        // The notification's PendingIntent keeps the intent it would start, and the test builds
        // the detail activity from it as a tap would.
        Intent intent = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        TournamentDetailActivity detail = Robolectric.buildActivity(TournamentDetailActivity.class, intent).setup().visible().get();
        until(() -> page(detail, 0).contains("Season opening stableford tournament."));
        // The detail takes its title from the loaded tournament.
        assertEquals("Spring Cup", detail.getTitle().toString());
    }
}
