/*
 * Hosts the app's main screen: a toolbar, a side drawer built from DrawerMenu, and one content
 * fragment that is swapped as menu items are chosen. Drawer clicks, the header, back presses,
 * incoming intents and event-bus UpdateDrawer events all end up in the private selectItem(Integer,
 * DrawerMenuItem). That method updates drawerMenu's selection and calls replaceFragment, which
 * records activeFragment. The activity registers on the event bus in onCreate and unregisters in
 * onDestroy. invalidateMenu replaces drawerMenu with a fresh instance whenever login or
 * range-finder state may have changed.
 */
package cz.seltevex.teetimebase.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Spinner;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.squareup.otto.Subscribe;

import cz.seltevex.teetimebase.AppController;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.TeeTimeApplication;
import cz.seltevex.teetimebase.activity.courses.DetailActivity;
import cz.seltevex.teetimebase.asynch.GetAllowedCoursesTask;
import cz.seltevex.teetimebase.fragment.GuideFragment;
import cz.seltevex.teetimebase.fragment.OnDrawerListener;
import cz.seltevex.teetimebase.fragment.courseApps.Birdie.BirdieViewPagerFragment;
import cz.seltevex.teetimebase.model.DrawerMenu;
import cz.seltevex.teetimebase.model.DrawerMenuItem;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.eventbus.UpdateDrawer;
import cz.seltevex.teetimebase.util.PushNotificationHelper;

import hotchemi.android.rate.AppRate;

public class DrawerActivity extends BaseFlurryActivity implements OnDrawerListener {
    /**
     * Intent extra holding a DrawerMenu.TYPE value; selectInitFragment reads it to open a screen
     * on launch or on a new intent.
     */
    public static String INIT_FRAGMENT_TYPE_EXTRA = "InitFragmentTypeExtra";
    /**
     * Intent extra holding a course id; when present, onCreate stores it in SettingManager and
     * marks this activity as a course app.
     */
    public static String COURSE_APP_COURSE_ID_EXTRA = "COURSE_APP_COURSE_ID_EXTRA";
    /**
     * Static, so push setup runs once per process rather than once per activity instance.
     */
    private static boolean pushNotificationInicialized;
    private Drawer drawer;
    private DrawerLayout drawerLayout;
    private DrawerMenu drawerMenu;
    private Fragment activeFragment;

    private Spinner courseBirdieSpinner;
    private boolean isCourseApp = false;
    private boolean isDrawerOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A value of -1 means the extra is absent and this is not a course-app launch.
        int courseId = getIntent().getIntExtra(COURSE_APP_COURSE_ID_EXTRA, -1);
        // The matching unregister happens in onDestroy; refreshList receives UpdateDrawer events
        // while the activity is registered.
        TeeTimeApplication.getEventBus().register(this);
        if (courseId != -1) {
            new SettingManager(getApplicationContext()).setCourseAppCourseId(courseId);
            isCourseApp = true;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The menu icon is wrapped before tinting so that DrawableCompat can apply the action-bar
        // title colour on every API level.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_menu);
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.actionbar_title));
        toolbar.setNavigationIcon(drawable);
        courseBirdieSpinner = (Spinner) findViewById(R.id.courseBirdieSpinner);

        if (!pushNotificationInicialized) {
            PushNotificationHelper.initPushNotification(this);
        }
        pushNotificationInicialized = true;
        // drawerMenu is null for each new activity instance. When state is being restored, the
        // selection written under "MENUITEM" by onSaveInstanceState is applied.
        if (drawerMenu == null) {
            drawerMenu = new DrawerMenu(getApplicationContext());
            if (savedInstanceState != null) {
                // A failed cast or read is printed and ignored, which leaves the menu with no
                // selected item.
                try {
                    if (savedInstanceState.getSerializable("MENUITEM") != null) {
                        drawerMenu.setSelectedItem((DrawerMenuItem) savedInstanceState.getSerializable("MENUITEM"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        View headerView = getLayoutInflater().inflate(R.layout.drawer_header, null);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps back to the base fragment only when the active fragment is of a different
                // class, so tapping the header on the main screen does not reload it.
                if (activeFragment != null && activeFragment.getClass() != drawerMenu.getBaseMenuItem().getFragment().getClass()) {
                    replaceFragment(drawerMenu.getBaseMenuItem().getFragment(), true);
                }
                drawerMenu.setSelectedItem(null);
                invalidateMenu(false);
                closeDrawer();
            }
        });

        headerView.findViewById(R.id.aboutHeaderButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(drawerMenu.getAboutItem());
            }
        });
        tintViewDrawable((Button) headerView.findViewById(R.id.aboutHeaderButton), R.color.md_grey_600);


        // Reads the stored setting rather than the isCourseApp field, so the course logo also
        // shows when the course id came from an earlier launch.
        boolean isCourseApp = new SettingManager(getApplicationContext()).isCourseApp();
        if (isCourseApp) {
            headerView.findViewById(R.id.courseAppLogo).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.ttAppLogo).setVisibility(View.GONE);
        }


        drawer = new DrawerBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(true)
                .withActionBarDrawerToggle(false)
                .withToolbar(toolbar)
                .withSavedInstance(savedInstanceState)
                .withHeader(headerView)

                        //set the items to the drawer

                .withDrawerItems(drawerMenu.getItems())

                        //set the listener for the drawer itself
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        DrawerMenuItem menuItem = (DrawerMenuItem) drawerItem;
                        // Items flagged as disabled when logged out, and the account item, send a
                        // logged-out user to the login item instead.
                        if ((menuItem.isDisableIfLogout() || menuItem.getMenuType() == DrawerMenu.TYPE.MY_ACCOUNT)) {
                            if (!UserManager.isUserLogged(getApplicationContext())) {
                                selectItem(drawerMenu.getLoginMenuItem());
                            } else {
                                // The click position is shifted down by one before it indexes
                                // drawerMenu.getItems(), so position 1 picks item 0.
                                selectItem(position - 1);
                            }
                        } else {
                            selectItem(position - 1);
                        }
                        // Returning false leaves the library's own click handling in place.
                        return false;
                    }
                })
                .withDrawerLayout(drawerLayout = new DrawerLayout(getBaseContext()))
                .build();

        // On a fresh start, the base fragment is shown first and the intent's requested screen is
        // then applied on top. On recreation, the fragment manager restores the content instead.
        if (savedInstanceState == null) {
            replaceFragment(drawerMenu.getBaseMenuItem().getFragment(), true);
            selectInitFragment(getIntent());
        }
        initAppRater();

        // From API 21, the window draws its own status bar background in primary_dark instead of
        // the translucent status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark));
        }

        PushNotificationHelper.checkAndMarkAsRead(getIntent());

    }

    /**
     * Decides whether the drawer shows the range-finder setup entry through the static
     * DrawerMenu.shouldDisplayRangeFinderSetup flag, then rebuilds the menu so a new DrawerMenu
     * reads that flag. Logged-out users never see the entry. Logged-in users see it only when
     * GetAllowedCoursesTask returns at least one course id. invalidateMenu is passed false so that
     * it does not start another fetch.
     */
    public void refreshRangeFinderSetupOption() {
        if (!UserManager.isUserLogged(getApplicationContext())) {
            DrawerMenu.shouldDisplayRangeFinderSetup = false;
            invalidateMenu(false);
            return;
        }

        GetAllowedCoursesTask task = new GetAllowedCoursesTask(this) {
            @Override
            public void onPostExecute(Exception e) {
                super.onPostExecute(e);
                DrawerMenu.shouldDisplayRangeFinderSetup = (ids != null && ids.size() > 0);
                invalidateMenu(false);
            }
        };
        // Runs on the thread-pool executor, so the fetch does not wait behind other AsyncTasks on
        // the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void tintViewDrawable(Button button, int colorId) {
        for (Drawable drawable : button.getCompoundDrawables()) {
            if (drawable != null) {
                // SRC_ATOP recolours each non-null compound drawable of the button while keeping
                // its shape.
                drawable.setColorFilter(this.getResources().getColor(colorId), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public void lock() {

        // Keeps the drawer closed and stops the user from opening it by swipe.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }


    private void initAppRater() {
        // Monitor launch times and interval from installation
        AppRate.with(this)
                .setInstallDays(3)
                .setLaunchTimes(3)
                .setRemindInterval(1)
                .setShowLaterButton(true)
                .setDebug(false)
                .monitor();

        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then returns from any non-WELCOME screen to the base
        // item, and only on the base screen or with no selection leaves the activity.
        if (drawer.isDrawerOpen()) {
            closeDrawer();
        } else {
            DrawerMenuItem menuItem = drawerMenu.getSelectedItem();
            if (menuItem != null && menuItem.getMenuType() != DrawerMenu.TYPE.WELCOME) {
                selectItem(drawerMenu.getBaseMenuItem());
            } else {
                super.onBackPressed();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TeeTimeApplication.getEventBus().unregister(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
            // Takes the first fragment held by the fragment manager as the active one. If the list
            // is empty, the exception is printed and activeFragment keeps its previous value.
            activeFragment = this.getSupportFragmentManager().getFragments().get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            // The selection is put in the bundle before super saves state; onCreate reads it back
            // under the same key.
            outState.putSerializable("MENUITEM", drawerMenu.getSelectedItem());
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces drawerMenu with a newly built instance and pushes its items to the drawer; nothing
     * is rebuilt before drawerMenu first exists. With a true argument, and when the range finder
     * is enabled, it also starts the asynchronous range-finder check.
     */
    public void invalidateMenu(boolean refreshRangeFinderOption) {
        if (drawerMenu != null) {
            drawerMenu = new DrawerMenu(getApplicationContext());
            drawer.setItems(drawerMenu.getItems());
        }

        if (refreshRangeFinderOption && AppController.USE_RANGE_FINDER) {
            refreshRangeFinderSetupOption();
        }

    }


    private void selectItem(int groupPosition) {
        selectItem(Integer.valueOf(groupPosition), null);
    }

    /**
     * Resolves the item to open: a given item wins, otherwise the index selects from
     * drawerMenu.getItems(), and -1 means the base item. Re-selecting the current item (same
     * reference) only closes the drawer. An item without a fragment becomes selected, but the
     * screen and the open drawer stay as they are.
     */
    private void selectItem(Integer groupPosition, DrawerMenuItem menuItem) {
        if (menuItem == null) {
            if (groupPosition.intValue() != -1) {
                menuItem = (DrawerMenuItem) drawerMenu.getItems().get(groupPosition.intValue());
            } else {
                menuItem = drawerMenu.getBaseMenuItem();
            }
        }

        if (menuItem == drawerMenu.getSelectedItem()) {
            closeDrawer();
            return;
        }

        drawerMenu.setSelectedItem(menuItem);


        Fragment fragment = menuItem.getFragment();
        if (fragment != null) {
            replaceFragment(fragment, true);
            // A title id of 0 leaves the current toolbar title unchanged.
            if (menuItem.getTitleId() != 0) {
                setTitle(getString(menuItem.getTitleId()));
            }
            closeDrawer();
        }

    }

    /**
     * Shows the given fragment in content_frame and records it as activeFragment. The Birdie
     * spinner is hidden for every other fragment type. A controlled replace uses
     * commitAllowingStateLoss, so it does not throw after state is saved, though the change can be
     * lost if the activity is recreated; otherwise commit() is used, which throws in that state.
     */
    public void replaceFragment(Fragment fragment, boolean isControlled) {
        activeFragment = fragment;

        if (!(activeFragment instanceof BirdieViewPagerFragment)) {
            courseBirdieSpinner.setVisibility(View.GONE);
        }
        if (isControlled) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, activeFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, activeFragment).commit();
        }
    }


    @Override
    public void openDrawer() {
        drawer.openDrawer();

    }

    @Override
    public void closeDrawer() {
        drawer.closeDrawer();
    }


    public void setMainFragmentView() {
        selectItem(null, drawerMenu.getBaseMenuItem());
    }


    public void refreshMenu() {

    }

    public void selectItem(DrawerMenuItem menuItem) {
        selectItem(null, menuItem);
    }

    /**
     * Selects the menu item of the given type; getItemByType's result goes to selectItem as the
     * item to open.
     */
    public void selectItem(DrawerMenu.TYPE menuType) {
        selectItem(null, drawerMenu.getItemByType(menuType));
    }

    /**
     * When the guide screen is active, a VIEW intent's data string is parsed as a course id and
     * opens DetailActivity. A non-numeric string makes parseInt throw NumberFormatException.
     * Otherwise, a map-move intent centres the map at zoom 14, using 0.0 for any missing
     * coordinate. In every case the intent's init-fragment extra is then applied.
     */
    @Override public void onNewIntent(Intent intent) {
        if (activeFragment != null && activeFragment instanceof GuideFragment) {
            GuideFragment guideFragment = (GuideFragment) activeFragment;
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                int courseId = Integer.parseInt(intent.getDataString());
                Intent i = new Intent(this, DetailActivity.class);
                i.putExtra("courseIdKey", courseId);
                startActivityForResult(i, 0);
            } else if (intent.hasExtra(GuideFragment.MAP_MOVE_ID_KEY) && guideFragment.getMapFragment() != null) {
                double latitude = intent.getDoubleExtra(GuideFragment.MAP_LATITUDE_KEY, 0.0);
                double longitude = intent.getDoubleExtra(GuideFragment.MAP_LONGITUDE_KEY, 0.0);
                guideFragment.getMapFragment().moveMap(latitude, longitude, 14);
                guideFragment.setActiveView(GuideFragment.ViewType.Map);
            }
        }
        selectInitFragment(intent);
        PushNotificationHelper.checkAndMarkAsRead(intent);
        super.onNewIntent(intent);
    }

    /**
     * Opens the screen the intent names (a tapped notification, a finished payment). A missing
     * extra gives -1, which selects nothing unless a TYPE has that value. Every matching type is
     * selected in turn.
     */
    private void selectInitFragment(Intent intent) {
        // Comparing the boxed Integer with an int value unboxes it, so the comparisons check
        // values, not references.
        Integer initFragment = intent.getIntExtra(INIT_FRAGMENT_TYPE_EXTRA, -1);
        if (initFragment == DrawerMenu.TYPE.WELCOME.getValue()) {
            selectItem(drawerMenu.getBaseMenuItem());
            // Going to the welcome screen also rebuilds the menu, without a range-finder refresh.
            invalidateMenu(false);
        } else {
            for (DrawerMenu.TYPE type : DrawerMenu.TYPE.values()) {
                if (type.getValue() == initFragment) {
                    selectItem(type);
                }
            }
        }
    }

    /**
     * Otto calls this on each posted UpdateDrawer: the activity returns to the main screen and
     * rebuilds the menu, including the range-finder check.
     */
    @Subscribe
    public void refreshList(UpdateDrawer event) {
        setMainFragmentView();
        invalidateMenu(true);
    }

    @Override
    protected String getScreenName(){
        return "DrawerActivity";
    }

    @Override
    public void onDrawerItemSelected(DrawerMenuItem item) {
        selectItem(item);
    }

    @Override
    public DrawerMenu getDrawerMenu() {
        return drawerMenu;
    }

}
