/*
 * Runs the general mode against a fresh server per test, covering the course guide list, the
 * country filter, search suggestions from the content provider, the course detail with its map and
 * statistics, summary statistics and the rules download. Tests that use the list field must call
 * openGuide first: it waits for the regions download, opens the guide and stores the list.
 * Activities started by taps are built with CourseAppTest.next and read with CourseAppTest.screen.
 * The server's recorded calls show which requests were made and with which parameters.
 */
package cz.seltevex.teetimebase.course;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import cz.seltevex.teetimebase.AppController;
import cz.seltevex.teetimebase.AppRun;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.activity.courses.CourseStatsActivity;
import cz.seltevex.teetimebase.activity.courses.CourseSummaryStatsActivity;
import cz.seltevex.teetimebase.activity.courses.DetailActivity;
import cz.seltevex.teetimebase.activity.courses.FiltrActivity;
import cz.seltevex.teetimebase.activity.courses.MapActivity;
import cz.seltevex.teetimebase.datasource.CourseDataSource;
import cz.seltevex.teetimebase.fragment.MapFragment;
import cz.seltevex.teetimebase.model.DrawerMenu;
import cz.seltevex.teetimebase.provider.CourseContentProvider;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.StandInServer;

/** The general mode's course guide, course statistics and golf rules. */
@RunWith(RobolectricTestRunner.class)
public class GeneralModeTest {
    private StandInServer server;
    private DrawerActivity activity;
    /**
     * Set only by openGuide; null in tests that never call it.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server(false);
        activity = AppRun.startGeneralApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void openGuide() throws Exception {
        // Waits for the one regions request made at startup before the guide is opened.
        assertTrue(AppRun.waitFor(() -> server.calls("getRegions").size() == 1));
        AppRun.tapDrawerItem(activity, DrawerMenu.TYPE.GUIDE);
        list = activity.findViewById(android.R.id.list);
        // On the first start only the Czech courses are in the filter.
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5));
    }

    /**
     * Clicks every visible row whose texts contain the text, so rows off screen are not found and
     * a text in several rows clicks each of them; the position passed adds the first visible
     * position to the child index.
     */
    private static void click(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.texts(list.getChildAt(i)).contains(text)) list.performItemClick(list.getChildAt(i), i + list.getFirstVisiblePosition(), i);
        }
    }

    @Test
    public void courseListOpensTheCourseDetailWithItsPriceListMapAndStatistics() throws Exception {
        openGuide();
        // By the time the guide is filled, the first version request carries the country id and
        // two course lists have been asked for.
        assertEquals("24410826 2", server.calls("GetCourseVersion").get(0).id + " " + server.calls("getCourses").size());
        click(list, "Karlstejn Golf Club");
        DetailActivity detail = CourseAppTest.next(DetailActivity.class, activity);
        assertTrue(AppRun.waitFor(() -> CourseAppTest.screen(detail).contains("Twenty-seven holes under the castle.")));
        assertTrue(CourseAppTest.screen(detail).contains("Golfova 3\n2700 00 Karlstejn"));
        assertTrue(CourseAppTest.screen(detail).contains(detail.getString(R.string.no_pricelist)));
        assertEquals("Karlstejn Golf Club", detail.getTitle().toString());
        // The description opens out when its label is tapped.
        detail.findViewById(R.id.descriptionLabel).performClick();
        // Tapping the label raises the line limit to 1000.
        assertEquals(1000, ((TextView) detail.findViewById(R.id.descriptionTextView)).getMaxLines());

        detail.findViewById(R.id.addressTextView).performClick();
        MapActivity map = CourseAppTest.next(MapActivity.class, detail);
        // A one-element array lets the lambda hand back the camera target.
        LatLng[] target = new LatLng[1];
        ((MapFragment) map.getSupportFragmentManager().getFragments().get(0)).getMapAsync(m -> target[0] = m.getCameraPosition().target);
        AppRun.settle();
        // The map must be centred on the course's latitude, within 0.001 degrees.
        assertEquals(49.934, target[0].latitude, 0.001);

        detail.findViewById(R.id.courseStatsButton).performClick();
        CourseStatsActivity stats = CourseAppTest.next(CourseStatsActivity.class, detail);
        assertTrue(AppRun.waitFor(() -> server.calls("GetCourseStat").size() > 0));
        // Statistics open for the course whose detail was shown.
        assertEquals("21850300", server.calls("GetCourseStat").get(0).params.get("idCourse"));
        // Another course chosen there brings the years it was played in; the button is enabled once the courses are in.
        assertTrue(AppRun.waitFor(() -> stats.findViewById(R.id.courseButton).isEnabled()));
        stats.findViewById(R.id.courseButton).performClick();
        AppRun.settle();
        ListView courses = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(courses).contains("Albatros Golf Resort")));
        click(courses, "Albatros Golf Resort");
        Spinner years = stats.findViewById(R.id.yearHoleStatsSpinner);
        assertTrue(AppRun.waitFor(() -> years.getAdapter().getCount() == 2));
        // The played years are asked for with the newly chosen course's id.
        assertEquals("21850114", server.calls("GetCoursePlayedYears").get(0).params.get("idCourse"));
    }

    @Test
    public void filterCountsTheCoursesOfTheTickedCountriesAndSearchSuggestsCourses() throws Exception {
        openGuide();
        shadowOf(activity).clickMenuItem(R.id.menu_filter);
        // The intent is only peeked, not taken, so next can still build the filter from it and the
        // result can later be delivered for the same request.
        Intent filter = shadowOf(activity).peekNextStartedActivityForResult().intent;
        FiltrActivity filtr = CourseAppTest.next(FiltrActivity.class, activity);
        assertEquals("5 courses", filtr.getSupportActionBar().getSubtitle());
        click(((StickyListHeadersListView) filtr.findViewById(R.id.list)).getWrappedList(), "Slovakia");
        // Ticking a second country adds its one course to the count, 5 to 6.
        assertEquals("6 courses", filtr.getSupportActionBar().getSubtitle());
        filtr.onBackPressed();
        // Back does not return a result to the list under Robolectric, so the result is delivered
        // by hand.
        shadowOf(activity).receiveResult(filter, Activity.RESULT_OK, null);
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 6));
        // The stored courses of either country.
        CourseDataSource courses = new CourseDataSource(activity);
        courses.open();
        // Querying the store for both country ids gives the same six courses the list shows.
        assertEquals(6, CourseDataSource.getCoursesCursor(courses.getDatabase(), null, new String[]{"24410826", "28168259"}).getCount());
        courses.close();

        Uri uri = Uri.parse("content://" + CourseContentProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // The suggestion query takes the typed text as its selection argument.
        Cursor cursor = activity.getContentResolver().query(uri, null, " ?", new String[]{"karl"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Karlstejn Golf Club", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)))));
        // Opening the suggestion's data URI must start the detail for that course's id.
        assertEquals(21850300, shadowOf(activity).getNextStartedActivity().getIntExtra("courseIdKey", 0));
    }

    @Test
    public void aCountryUntickedAfterTheFilterIsClearedLeavesTheCount() throws Exception {
        openGuide();
        shadowOf(activity).clickMenuItem(R.id.menu_filter);
        FiltrActivity filtr = CourseAppTest.next(FiltrActivity.class, activity);
        ListView states = ((StickyListHeadersListView) filtr.findViewById(R.id.list)).getWrappedList();
        click(states, "Slovakia");
        shadowOf(filtr).clickMenuItem(R.id.menu_clear);
        AppRun.settle();
        click(states, "Slovakia");
        // Clearing brings the count back to five, and unticking the cleared country must leave it
        // there rather than lower it again.
        assertEquals("5 courses", filtr.getSupportActionBar().getSubtitle());
    }

    @Test
    public void summaryStatisticsRankTheCountrysRoundsAndHoles() throws Exception {
        AppRun.tapDrawerItem(activity, DrawerMenu.TYPE.COURSE_STATS);
        activity.findViewById(R.id.showSummaryStatsButton).performClick();
        CourseSummaryStatsActivity summary = CourseAppTest.next(CourseSummaryStatsActivity.class, activity);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(summary.findViewById(R.id.mostDifficultRoundsHighRankLayout)).size() > 0));
        StandInServer.Call call = server.calls("GetCoursesSummaryStat").get(0);
        // The summary is asked for the current year and the country in the filter.
        assertEquals(CourseAppTest.YEAR + " 24410826", call.params.get("year") + " " + call.params.get("idCountry"));
        assertEquals("[High HCP, Albatros Golf Resort, Front Nine, ∅16.00 STB]",
                AppRun.texts(summary.findViewById(R.id.mostDifficultRoundsHighRankLayout)).subList(0, 4).toString());
        assertEquals("[Low HCP, Prague City Golf, City Nine, ∅13.00 STB]",
                AppRun.texts(summary.findViewById(R.id.mostDifficultRoundsLowRankLayout)).subList(0, 4).toString());
    }

    @Test
    public void rulesOpenTheDownloadedPdf() throws Exception {
        // Writing to external storage needs this permission, or the download cannot be saved.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRun.tapDrawerItem(activity, DrawerMenu.TYPE.RULES);
        View open = activity.findViewById(R.id.openButton);
        assertTrue(AppRun.waitFor(() -> open.getVisibility() == View.VISIBLE));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        File pdf = new File(Environment.getExternalStorageDirectory(), "cgf2019.pdf");
        // The viewer is started for the PDF at the saved file's path.
        assertEquals("application/pdf " + pdf.getAbsolutePath(), viewer.getType() + " " + viewer.getData().getPath());
        // The stand-in's document, downloaded through the app.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/standin/files/document.pdf")), Files.readAllBytes(pdf.toPath()));
    }

    @Test
    public void rulesKeepNoEmptyFileWhenTheDownloadFails() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Points the rules download at a file the server does not have, so the download fails.
        AppController.GOLF_RULES_URL = AppController.GOLF_RULES_URL.replace("document.pdf", "missing.pdf");
        AppRun.tapDrawerItem(activity, DrawerMenu.TYPE.RULES);
        View open = activity.findViewById(R.id.openButton);
        assertTrue(AppRun.waitFor(() -> open.getVisibility() == View.VISIBLE));
        // Nothing came: no viewer opens, and no empty file stays to be taken for the document later.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The file must be gone after the failure.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "cgf2019.pdf").exists());
    }
}
