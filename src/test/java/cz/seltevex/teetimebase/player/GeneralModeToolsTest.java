/*
 * Runs the general mode under Robolectric with a fresh StandInServer per test, logging jan in
 * before the drawer starts. The tests open drawer entries or menu items, then check the shown
 * texts, the recorded server calls, or the intents the drawer starts, which Robolectric queues
 * rather than launches. openSearch sets the list and query fields that shown and open read, so it
 * must run before them. The playing handicap tests first wait for the regions request, because the
 * course lists the form picks from come from that answer.
 */
package cz.seltevex.teetimebase.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import cz.seltevex.teetimebase.AppController;
import cz.seltevex.teetimebase.AppRun;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.activity.PlayingHCPActivity;
import cz.seltevex.teetimebase.fragment.PersonalPageFragment;
import cz.seltevex.teetimebase.model.DrawerMenu;
import standin.StandInServer;

/**
 * The general mode's playing handicap, player search, cash back, store and rules, for jan (hcp 12.4, man). His favourites are Eva and Petr; he is
 * Tomas' and Anna's. The search runs on a tall screen, which shows all rows.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralModeToolsTest {
    private StandInServer server;
    private DrawerActivity drawer;
    /**
     * Set only by openSearch; it stays null in the tests that don't call it.
     */
    private ListView list;
    private EditText query;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server(false);
        // Logs in before the app starts, so the drawer is built for a logged-in user from the
        // start.
        AppRun.login("jan", "secret1");
        drawer = AppRun.startGeneralApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void openSearch() {
        AppRun.tapDrawerItem(drawer, DrawerMenu.TYPE.PLAYER_SEARCH);
        list = drawer.findViewById(android.R.id.list);
        query = drawer.findViewById(R.id.queryEditText);
        query.requestFocus();
        // The shadow's setCurrentFocus makes the activity report the query field as its current
        // focus, in addition to requestFocus on the view itself.
        shadowOf(drawer).setCurrentFocus(query);
    }

    private String shown() {
        // All row texts joined into one string, so a contains check matches any row; the same
        // string also serves as the failure message.
        return AppRun.texts(list).toString();
    }

    /** Taps a golfer's row; the page it opens holds this screen's layout for its transition. */
    private Intent open(String golfer) {
        Taps.row(list, golfer);
        // getNextStartedActivity takes the intent off Robolectric's queue, so a later call returns
        // only intents started after this one.
        return shadowOf(drawer).getNextStartedActivity();
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void playerSearchFindsGolfersFromThreeCharactersAndShowsWhoHasYouAsFavourite() throws Exception {
        openSearch();
        // Before any search the list holds jan's favourites.
        assertTrue(shown(), shown().contains("Svobodova Eva") && shown().contains("Dvorak Petr"));
        query.setText("ho");
        // Two characters leave the search button disabled; the four typed next enable it.
        assertFalse(drawer.findViewById(R.id.findPlayersButton).isEnabled());
        query.setText("hora");
        drawer.findViewById(R.id.findPlayersButton).performClick();
        // The search results replace the favourites rather than adding to them.
        assertTrue(AppRun.waitFor(() -> shown().contains("Horakova Tereza") && !shown().contains("Svobodova Eva")));
        assertEquals("3001", server.calls("GetGolfer").get(0).params.get("idGolfer"));

        query.setText("");
        // Clearing the query brings back the rows shown without a search, among them the entry for
        // those who have jan as a favourite.
        AppRun.settle();
        Taps.row(list, "Show players who have you as a favourite");
        assertTrue(AppRun.waitFor(() -> shown().contains("Vesely Tomas") && shown().contains("Ruzickova Anna")));
        Intent page = open("Ruzickova Anna");
        // The page opened for Anna gets her id and HISFAVORITE as the friendship type, since jan
        // is one of her favourites.
        assertEquals(3008, page.getIntExtra(PersonalPageFragment.GOLFER_ID_EXTRA, 0));
        assertEquals("HISFAVORITE", page.getStringExtra(PersonalPageFragment.GOLFER_FRIENDSHIP_TYPE));
    }

    @Test
    public void playingHcpForThePickedCourseAndNoneForACourseWithoutNorms() throws Exception {
        // The course list comes from the regions answer, so the form is used only after that
        // request is recorded.
        assertTrue(AppRun.waitFor(() -> server.calls("getRegions").size() == 1));
        AppRun.tapDrawerItem(drawer, DrawerMenu.TYPE.PLAYING_HCP);
        Fragment form = drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Taps.course(drawer, form, "Karlstejn Golf Club");
        // Castle + Forest, men's yellow: 12.4 * 129 / 113 + 71.6 - 72 = 13.8
        assertEquals("Your par: 86 (+14)", Taps.myPar(drawer));
        Spinner rounds = drawer.findViewById(R.id.roundSpinner);
        // Picks Karlstejn's third round before the course changes, so each later course has to
        // replace it with its own rounds.
        rounds.setSelection(2);
        AppRun.settle();

        Taps.course(drawer, form, "Brno Golf Park");
        // A course without norms shows a single placeholder round and disables the spinner.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(rounds).contains("Norm not available")));
        assertFalse(rounds.isEnabled());
        assertFalse(drawer.findViewById(R.id.myParTextView).isShown());
        // 21 steps from +8 land on 13 (8 steps down to 0, then 13 up), and the tenths stay at 4,
        // giving 13.4; even so, no par is shown for this course.
        Taps.scroll(Taps.hcpDialog(drawer), R.id.numberPicker1, 21);
        assertFalse(drawer.findViewById(R.id.myParTextView).isShown());

        // The one round of Prague, from the second tee of the list (red) as picked before: hcp 13.4 gives 6.9 - 1.9.
        Taps.course(drawer, form, "Prague City Golf");
        // 6.9 - 1.9 = 5.0, so 5 strokes, and par 35 + 5 gives 40; the handicap picked on the
        // course before is still in use.
        assertEquals("Your par: 40 (+5)", Taps.myPar(drawer));
    }

    @Test
    public void playingHcpShowsTheFormAgainWhenTheRoundsDownloadFails() throws Exception {
        assertTrue(AppRun.waitFor(() -> server.calls("getRegions").size() == 1));
        AppRun.tapDrawerItem(drawer, DrawerMenu.TYPE.PLAYING_HCP);
        Fragment form = drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // No server answers the rounds request.
        AppController.WS_BASE_URL = "http://127.0.0.1:1/wsTTmobile/TTmobile.svc";
        Taps.course(drawer, form, "Karlstejn Golf Club");
        assertTrue(AppRun.waitFor(() -> AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Synchronization failed")));
        // After the failure dialog the form is shown again and the progress view is hidden.
        assertTrue(drawer.findViewById(R.id.onLoadLinearLayout).isShown());
        assertFalse(drawer.findViewById(R.id.progressFrameLayout).isShown());
    }

    @Test
    public void playingHcpOpenedForACourseShowsItsRoundsAgainAfterAnotherCourseAndAStateChange() throws Exception {
        assertTrue(AppRun.waitFor(() -> server.calls("getRegions").size() == 1));
        // The intent names course 21850300, Karlstejn, the course the form falls back to later in
        // this test.
        Intent intent = new Intent(drawer, PlayingHCPActivity.class).putExtra("courseIdKey", 21850300);
        // Built on its own rather than through the drawer, so the form fragment sits in
        // android.R.id.content of this activity.
        PlayingHCPActivity hcp = Robolectric.buildActivity(PlayingHCPActivity.class, intent).setup().visible().get();
        Spinner rounds = hcp.findViewById(R.id.roundSpinner);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(rounds).contains("Castle + Forest")));
        Taps.course(hcp, hcp.getSupportFragmentManager().findFragmentById(android.R.id.content), "Prague City Golf");
        assertTrue(AppRun.waitFor(() -> AppRun.texts(rounds).contains("City Nine")));

        // Another state: the course falls back to Karlstejn, the course of the intent.
        Spinner states = hcp.findViewById(R.id.stateSpinner);
        // Another state drops the Prague pick, and the form reloads the rounds of the intent's
        // course.
        states.setSelection(1);
        AppRun.settle();
        // On failure the message shows the rounds then listed.
        assertTrue(AppRun.texts(rounds).toString(), AppRun.waitFor(() -> AppRun.texts(rounds).contains("Castle + Forest")));
    }

    @Test
    public void cashBackOverviewShowsTheBalanceAndTheCoursesToUseItAt() throws Exception {
        shadowOf(drawer).clickMenuItem(R.id.menu_cashback);
        // The cash back dialog shows a zero balance and the courses where it can be used, joined
        // by bullets.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .containsAll(Arrays.asList("0 Kč", "Use cash back at these courses: Albatros Golf Resort • Karlstejn Golf Club"))));
    }

    @Test
    public void storeOffersListTheStoresProductsOnSale() throws Exception {
        shadowOf(drawer).clickMenuItem(R.id.menu_store_offers);
        AppRun.settle();
        ListView offers = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Waits until both offers are in the adapter before reading the first row.
        assertTrue(AppRun.waitFor(() -> offers.getAdapter().getCount() == 2));
        // The first row has the name, the original price with its 20 % discount, and 900 * 0.8 =
        // 720 as the price.
        assertEquals("[Golf balls, 12 pieces, Původní cena: 900 Kč -20 %, 720 Kč]", AppRun.texts(offers.getChildAt(0)).toString());
    }

    @Test
    public void storeEntryOpensTheStorePage() {
        // The store entry shares its type with the player search: it is the row after the search's.
        int index = drawer.getDrawerMenu().getItems().indexOf(drawer.getDrawerMenu().getItemByType(DrawerMenu.TYPE.PLAYER_SEARCH)) + 1;
        RecyclerView items = drawer.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        // Opening and settling the drawer lays out its rows, so findViewHolderForAdapterPosition
        // returns a holder to click.
        drawer.openDrawer();
        AppRun.settle();
        items.findViewHolderForAdapterPosition(index + 1).itemView.performClick();
        AppRun.settle();
        assertEquals("Store", drawer.getTitle().toString());
        // The store page is loaded in the screen's WebView.
        assertEquals("http://www.store.example", shadowOf((WebView) drawer.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void rulesOpenTheRulesDocument() throws Exception {
        // Storage permission is granted before the rules screen looks for the document in external
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Fetched before: the document is kept under its name and not downloaded again.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "cgf2019.pdf").createNewFile());
        AppRun.tapDrawerItem(drawer, DrawerMenu.TYPE.RULES);
        assertTrue(AppRun.waitFor(() -> drawer.findViewById(R.id.openButton).isShown()));
        // Finding the document already there, the screen starts a PDF viewer right away. Taking
        // that intent off the queue here leaves the button's intent as the next one.
        assertEquals("application/pdf", shadowOf(drawer).getNextStartedActivity().getType());
        // The document was not downloaded.
        assertTrue(server.calls("document.pdf").isEmpty());
        drawer.findViewById(R.id.openButton).performClick();
        Intent pdf = shadowOf(drawer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        // The button's view intent points at the file kept under its own name.
        assertTrue(pdf.getData().toString().endsWith("/cgf2019.pdf"));
    }
}
