package cz.seltevex.teetimebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.fragment.courseApps.CourseWelcomeFragment;
import cz.seltevex.teetimebase.model.SettingManager;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void courseAppStartsWithItsDrawerAndTheCourseNews() throws Exception {
        final DrawerActivity activity = AppRun.startCourseApp();

        assertTrue(new SettingManager(activity).isCourseApp());
        String drawer = AppRun.drawerItems(activity).toString();
        assertTrue(drawer, drawer.contains("RESERVATION") && drawer.contains("NEWS") && drawer.contains("GUIDE"));
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(shown), shown instanceof CourseWelcomeFragment);

        assertTrue(AppRun.waitFor(() -> AppRun.texts(activity.getWindow().getDecorView()).contains("News 1: Season opening")));
        List<StandInServer.Call> newsCalls = server.calls("GetNewsList");
        assertEquals("1", newsCalls.get(0).params.get("page"));
        assertEquals(1, server.calls("getRegions").size());
    }
}
