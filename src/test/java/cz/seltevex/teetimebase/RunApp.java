package cz.seltevex.teetimebase;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.model.DrawerMenu;
import standin.StandInServer;

/**
 * Starts the app under Robolectric against the stand-in server, prints the drawer and the screen's
 * texts and writes a screenshot under target/. -Dmode=general starts the general mode; -Ditem=TYPE
 * taps that drawer item (a DrawerMenu.TYPE name) and shows its screen too. See README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        boolean general = "general".equals(System.getProperty("mode"));
        StandInServer server = AppRun.server(!general);
        DrawerActivity activity = general ? AppRun.startGeneralApp() : AppRun.startCourseApp();
        AppRun.settle();
        System.out.println("Drawer: " + AppRun.drawerItems(activity));
        show(activity, "target/screen-" + (general ? "general" : "course") + ".png");
        String item = System.getProperty("item");
        if (item != null && !item.isEmpty()) {
            AppRun.tapDrawerItem(activity, DrawerMenu.TYPE.valueOf(item));
            AppRun.settle();
            show(activity, "target/screen-" + item + ".png");
        }
        server.stop();
    }

    private static void show(Activity activity, String file) throws Exception {
        Fragment fragment = ((DrawerActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        System.out.println("Screen: " + (fragment == null ? activity.getClass().getSimpleName() : fragment.getClass().getSimpleName()));
        for (String text : AppRun.texts(activity.getWindow().getDecorView())) System.out.println("  " + text);
        printPictures(activity.getWindow().getDecorView());
        AppRun.screenshot(activity, file);
        System.out.println("Screenshot: " + file);
    }

    /** Names the image views that show a loaded picture (banners, logos, photos). */
    private static void printPictures(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable && view.getId() != View.NO_ID) {
            System.out.println("  [picture " + view.getResources().getResourceEntryName(view.getId()) + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printPictures(((ViewGroup) view).getChildAt(i));
        }
    }
}
