/*
 * Checks the app's start in both modes against a StandInServer. For each mode it checks which
 * drawer items and first screen appear, which service calls the start makes and with what
 * parameters, how the course news list pages in, and that the general mode's settings feed the
 * welcome banner, the partner logo and the guide's photos. Each test opens its own server through
 * AppRun.server, with true for the course app and false for the general mode, and the @After
 * method stops it. Call counts read the server's recorded calls by method name, so they cover
 * everything since that server started.
 */
package cz.seltevex.teetimebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.fragment.WelcomeFragment;
import cz.seltevex.teetimebase.fragment.courseApps.CourseWelcomeFragment;
import cz.seltevex.teetimebase.model.DrawerMenu;
import cz.seltevex.teetimebase.model.SettingManager;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void courseAppStartsWithItsDrawerAndTheCourseNews() throws Exception {
        server = AppRun.server(true);
        final DrawerActivity activity = AppRun.startCourseApp();

        // The course start leaves the app's settings in course-app mode.
        assertTrue(new SettingManager(activity).isCourseApp());
        String drawer = AppRun.drawerItems(activity).toString();
        // The drawer items are matched as substrings of the list's toString, so the check only
        // needs the type names to appear somewhere in it.
        assertTrue(drawer, drawer.contains("RESERVATION") && drawer.contains("NEWS") && drawer.contains("GUIDE"));
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(shown), shown instanceof CourseWelcomeFragment);

        // waitFor polls until the first news title is on screen, so the recorded calls below are
        // read after the start's loading has run.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(activity.getWindow().getDecorView()).contains("News 1: Season opening")));
        List<StandInServer.Call> newsCalls = server.calls("GetNewsList");
        // Index 0 is the first GetNewsList call, and the list starts at page "1", not 0.
        assertEquals("1", newsCalls.get(0).params.get("page"));
        // The course start requests the regions exactly once.
        assertEquals(1, server.calls("getRegions").size());
    }

    @Test
    public void courseNewsBringTheNextPageAtTheLastRow() throws Exception {
        server = AppRun.server(true);
        final DrawerActivity activity = AppRun.startCourseApp();
        final ListView news = activity.findViewById(R.id.newsListView);
        // The first page fills rows 0 to 9, ten in all.
        assertTrue(AppRun.waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() == 10));
        // The last row asks once for page 2; its two news are the last ones.
        news.setSelection(9);
        assertTrue(AppRun.waitFor(() -> news.getAdapter().getCount() == 12));
        // Moving to the new last row, index 11, must not fetch a third page, so the count stays at
        // 12 after settling and only two news calls are recorded.
        news.setSelection(11);
        AppRun.settle();
        assertEquals(12, news.getAdapter().getCount());
        assertEquals(2, server.calls("GetNewsList").size());
    }

    @Test
    public void generalModeStartLoadsTheSettingsForTheWelcomeBannerAndTheGuidesPhotos() throws Exception {
        server = AppRun.server(false);
        final DrawerActivity activity = AppRun.startGeneralApp();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WelcomeFragment);
        // The general-mode start requests the settings once; the banner, logo and photo checks
        // below depend on that answer.
        assertEquals(1, server.calls("GetSettings").size());
        // The banner and the partner logo of the settings rotate in; the banner opens its link when tapped.
        assertTrue(AppRun.waitFor(() -> AppRun.showsPicture(activity.findViewById(R.id.bannerImageView), 160)
                && AppRun.showsPicture(activity.findViewById(R.id.sponsorsLogoImageView), 160)));
        // The banner's link points at the server on the loopback address, so it came from the
        // served settings.
        activity.findViewById(R.id.bannerImageView).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("http://127.0.0.1:"));

        // The guide's course list shows the photos under the settings' picture address.
        assertTrue(AppRun.waitFor(() -> server.calls("getRegions").size() == 1));
        // Tapped only after the start's single getRegions call has been recorded.
        AppRun.tapDrawerItem(activity, DrawerMenu.TYPE.GUIDE);
        final ListView list = activity.findViewById(android.R.id.list);
        // Only rows currently laid out (getChildCount) are checked, so a single visible row whose
        // photo view shows a picture is enough to pass.
        assertTrue(AppRun.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppRun.showsPicture(list.getChildAt(i).findViewById(R.id.photoImageView), 80)) return true;
            }
            return false;
        }));
    }
}
