/*
 * Drives login, the personal page, the profile photo, registration, password reset, favourites,
 * push messages, notification channels and the region sync through the UI, against a StandInServer
 * started in course mode before each test. Tests that need the general mode repoint the server
 * with pointApp(false) before starting the app. The helpers at the top wrap recurring gestures:
 * typing, clicking and then settling, confirming the latest dialog, reading the latest dialog's
 * texts and finding the fragment in the content frame. Effects on the service side are read from
 * the server's recorded calls, kept per method in call order. Effects on the app side are read
 * back through UserManager, SettingManager, TTCloudPrefs and the data sources.
 */
package cz.seltevex.teetimebase.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import cz.seltevex.albatros.MainActivity;
import cz.seltevex.teetimebase.AppRun;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.*;
import cz.seltevex.teetimebase.database.InitDatabase;
import cz.seltevex.teetimebase.datasource.*;
import cz.seltevex.teetimebase.fragment.*;
import cz.seltevex.teetimebase.fragment.reservation.CourseReservationFragment;
import cz.seltevex.teetimebase.model.DrawerMenu;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.State;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.push.TTCloudPrefs;
import cz.seltevex.teetimebase.push.TTFCMService;
import eu.janmuller.android.simplecropimage.CropImage;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StandInServer server;
    /**
     * The Robolectric application context, used to reach preferences, the notification manager and
     * the database outside any activity.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppRun.server(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads parameter key of the call-th recorded call of method, counted from 0. If fewer calls
     * were made, get throws and the test fails; for example, sent("GetCashBack", 0, "idGolfer")
     * reads the first GetCashBack call's golfer id.
     */
    private String sent(String method, int call, String key) {
        return server.calls(method).get(call).params.get(key);
    }

    private static Fragment shown(DrawerActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Reads the latest dialog opened anywhere in the test, so assertDialog checks whichever dialog
     * opened last by substring.
     */
    private static String dialogText() {
        return AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    private static void assertDialog(String text) {
        assertTrue(dialogText(), dialogText().contains(text));
    }

    /**
     * The view found must be a SwitchCompat, or the cast fails the test.
     */
    private static boolean checked(View v, int id) {
        return ((SwitchCompat) v.findViewById(id)).isChecked();
    }

    /**
     * Needs the latest dialog to be a support AlertDialog; settling afterwards lets the work
     * started by the button finish before the next assertion.
     */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
    }

    /**
     * Does not settle; the click that follows each run of typing does.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppRun.settle();
    }

    /**
     * containsAll compares whole entries, so each given text must equal one collected text
     * exactly, not merely occur inside one.
     */
    private static boolean shows(View v, String... texts) {
        return AppRun.texts(v).containsAll(Arrays.asList(texts));
    }

    /**
     * Hands the messaging service a new token, then waits until the app has stored a nonzero push
     * id, which follows the service's answer to the device registration.
     */
    private void tokenArrives() throws Exception {
        Robolectric.setupService(TTFCMService.class).onNewToken("fcm-token-1");
        AppRun.waitFor(() -> new TTCloudPrefs(app).getPushId() != 0);
    }

    /**
     * The drawer's MY_ACCOUNT item shows the login page while logged out, and link is a button on
     * it. Robolectric records the started activity instead of running it, so the screen is built
     * from getNextStartedActivity after the click.
     */
    private static <T extends Activity> T openFromLogin(int link, Class<T> screen) {
        DrawerActivity drawer = AppRun.startCourseApp();
        AppRun.tapDrawerItem(drawer, DrawerMenu.TYPE.MY_ACCOUNT);
        click(drawer, link);
        T a = Robolectric.buildActivity(screen, shadowOf(drawer).getNextStartedActivity()).setup().get();
        AppRun.settle();
        return a;
    }

    /**
     * Turns the terms switch on before submitting, so the email and the two passwords alone decide
     * which validation path a call takes.
     */
    private static void register(Activity a, String email, String password, String again) {
        type(a, R.id.firstNameEditText, "Karel");
        type(a, R.id.lastNameEditText, "Maly");
        type(a, R.id.emailEditText, email);
        type(a, R.id.phoneEditText, "+420 600 333 444");
        type(a, R.id.passwordEditText, password);
        type(a, R.id.retzpePasswordEditText, again);
        ((SwitchCompat) a.findViewById(R.id.acceptTermsSwitch)).setChecked(true);
        click(a, R.id.registrationButton);
    }

    /**
     * Starts a fresh general-mode drawer on each call and returns the view of the first child
     * fragment of the settings page that is an instance of type. Because the activity is new each
     * time, a second call reads the state again instead of reusing old views; if no such child
     * exists, the AssertionError names the class.
     */
    private static View settingsPage(Class<?> type) {
        DrawerActivity a = AppRun.startGeneralApp();
        AppRun.tapDrawerItem(a, DrawerMenu.TYPE.PERSONAL_SETTINGS);
        for (Fragment f : shown(a).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type);
    }

    @Test
    public void drawerOpensLoginAndAbout() {
        // The start screen forwards and leaves, so Back from the drawer leaves the app.
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
        // Logged out, the drawer labels MY_ACCOUNT "Log in" and has no PERSONAL_SETTINGS item.
        DrawerActivity a = AppRun.startCourseApp();
        String items = AppRun.drawerItems(a).toString();
        assertTrue(items, items.contains("MY_ACCOUNT \"Log in\"") && !items.contains("PERSONAL_SETTINGS"));
        AppRun.tapDrawerItem(a, DrawerMenu.TYPE.MY_RESERVATION);
        // A reservation list needs a user, so while logged out the item shows the login page.
        assertTrue(shown(a) instanceof LoginFragment);
        a.openDrawer();
        ((RecyclerView) a.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view)).scrollToPosition(0);
        // Settling after the scroll lays out the drawer's header, which holds the about button.
        AppRun.settle();
        click(a, R.id.aboutHeaderButton);
        assertTrue(shows(a.findViewById(R.id.content_frame), "+420 555 010 200", "info@albatros.example"));
        click(a, R.id.callButton);
        // The call button starts an activity with a tel: URI built from the number shown on the
        // about page.
        assertEquals("tel:+420 555 010 200", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void employeeSwitchesAboutToTheDevelopmentServiceAndTheAppRestarts() throws Exception {
        // Switches the server to the general mode before the login and the start read it.
        server.pointApp(false);
        AppRun.login("pavel", "secret9");
        DrawerActivity a = AppRun.startGeneralApp();
        a.openDrawer();
        AppRun.settle();
        click(a, R.id.aboutHeaderButton);
        assertTrue(shows(a.findViewById(R.id.content_frame), "Verze 1.0", "Přepnout na DEV"));
        // The count before the switch lets the later wait recognise a new getRegions call made by
        // the restart.
        int regions = server.calls("getRegions").size();

        click(a, R.id.environmentButton);
        assertTrue(new SettingManager(a).getIsDevMode());
        // The restart goes through the teetimebase MainActivity, not the albatros one that the
        // drawer test builds.
        assertEquals(cz.seltevex.teetimebase.MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The restart loads the settings again and fills the emptied tables from the service.
        DrawerActivity restarted = Robolectric.buildActivity(DrawerActivity.class, AppRun.forwarded(cz.seltevex.teetimebase.MainActivity.class)).setup().get();
        // Two GetSettings calls follow: one for the first start and one for the restart.
        assertTrue(AppRun.waitFor(() -> server.calls("getRegions").size() > regions));
        assertEquals(2, server.calls("GetSettings").size());
        assertTrue(shown(restarted) instanceof WelcomeFragment);
    }

    @Test
    public void generalWelcomeButtons() {
        server.pointApp(false);
        DrawerActivity a = AppRun.startGeneralApp();
        assertTrue(shown(a) instanceof WelcomeFragment);
        click(a, R.id.tournamentButton);
        assertTrue(shown(a) instanceof TournamentListFragment);
        // Back pops the tournament list, so the welcome page and its booking button are shown
        // again.
        a.onBackPressed();
        AppRun.settle();
        click(a, R.id.bookTeeTimeButton);
        assertTrue(shown(a) instanceof CourseReservationFragment);
    }

    @Test
    public void loginAndPersonalPage() {
        DrawerActivity a = AppRun.startCourseApp();
        AppRun.tapDrawerItem(a, DrawerMenu.TYPE.MY_ACCOUNT);
        type(a, R.id.userNameEditText, "jan");
        type(a, R.id.passwordEditText, "wrong");
        // A wrong password answers with an error dialog and no login.
        click(a, R.id.loginButton);
        assertDialog("Wrong user name or password");
        type(a, R.id.passwordEditText, "secret1");
        click(a, R.id.loginButton);
        assertEquals("You are logged in", ShadowToast.getTextOfLatestToast());
        // Right after the login the app asks for the cash back with the logged-in golfer's id.
        assertEquals("3001", sent("GetCashBack", 0, "idGolfer"));

        // Logged in, the same drawer item now opens the personal page instead of the login.
        AppRun.tapDrawerItem(a, DrawerMenu.TYPE.MY_ACCOUNT);
        assertTrue(shown(a) instanceof PersonalPageFragment);
        AppRun.settle();
        // This year three 18-hole rounds, best gross 79, HCP rank 3.
        assertTrue(shows(a.findViewById(R.id.content_frame), "NOVAK", "12.4", "1000100", "3", "79", "Albatros Golf Resort"));
        // Years from now back to the registration, 2015-01-01 (RegisteredFrom is in seconds).
        Spinner years = a.findViewById(R.id.yearSpinner);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), years.getItemAtPosition(0));
        assertEquals(2015, years.getItemAtPosition(years.getCount() - 1));

        // Logging out asks for confirmation; ok() confirms it, the user is cleared and the drawer
        // label reverts to "Log in".
        shadowOf(a).clickMenuItem(R.id.action_logout);
        ok();
        assertFalse(new UserManager(a).isUserLoged());
        assertTrue(AppRun.drawerItems(a).toString().contains("MY_ACCOUNT \"Log in\""));
    }

    @Test
    public void uploadedPhotoIsShownAndCanBeRemoved() throws Exception {
        // Granted before the start, so the app finds the storage permission already held when the
        // photo is picked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DrawerActivity a = AppRun.startCourseApp();
        AppRun.login("jan", "secret1");
        AppRun.tapDrawerItem(a, DrawerMenu.TYPE.MY_ACCOUNT);
        // Looked up before the upload; the button is hidden while there is no photo, and the hint
        // is shown instead.
        View remove = a.findViewById(R.id.removePhotoButton);
        assertTrue(AppRun.waitFor(() -> a.findViewById(R.id.addPhotoHintTextView).isShown()));
        // A picture picked in the gallery, then cropped.
        click(a, R.id.profilePhotoFrame);
        // The gallery's answer is made here: the content URI is backed by a PNG file, and
        // receiveResult hands it to the activity as the picker's result.
        Uri picked = Uri.parse("content://media/external/images/media/1");
        shadowOf(a.getContentResolver()).registerInputStream(picked, new FileInputStream("stubs/server/standin/files/lawn.png"));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        // The picked image then goes to the crop screen, which is built and run; its result code
        // and intent are fed back as the crop's answer.
        Intent crop = shadowOf(a).getNextStartedActivity();
        CropImage cropped = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        shadowOf(a).receiveResult(crop, shadowOf(cropped).getResultCode(), shadowOf(cropped).getResultIntent());
        // The remove button appears once the upload has finished; the upload carries the logged-in
        // golfer's id.
        assertTrue(AppRun.waitFor(remove::isShown));
        assertEquals("3001", sent("SetGolferPhoto", 0, "idGolfer"));
        // The page shows the photo as the app sent it, scaled to 250 x 300.
        ImageView photo = a.findViewById(R.id.profilePhotoImageView);
        assertEquals(250, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        click(a, R.id.removePhotoButton);
        ok();
        assertTrue(AppRun.waitFor(() -> a.findViewById(R.id.addPhotoHintTextView).isShown() && !remove.isShown()));
        // The removal call carries the golfer in its recorded id, not in a named parameter.
        assertEquals("3001", server.calls("RemoveGolferPhoto").get(0).id);
    }

    @Test
    public void registrationCreatesAGolferWhoCanLogIn() throws Exception {
        RegistrationActivity a = openFromLogin(R.id.registrationButton, RegistrationActivity.class);
        register(a, "karel.maly@mail.example", "secret9", "secret9");
        assertDialog("Registration is complete. Details were sent to karel.maly@mail.example.");
        // The id the service gave: the next after the seeded golfers' highest.
        assertEquals(46373845, new UserManager(a).getGolferId());
        ok();
        // After ok, the next drawer start carries 0 as its initial fragment type; the default -1
        // would show the extra was missing.
        assertEquals(0, shadowOf(a).getNextStartedActivity().getIntExtra(DrawerActivity.INIT_FRAGMENT_TYPE_EXTRA, -1));
        // Clearing the user logs out locally, so the login below checks that the new account works
        // at the service.
        new UserManager(a).clear();
        AppRun.login("karel.maly@mail.example", "secret9");
        assertEquals("Karel", new UserManager(a).getFirstName());
    }

    @Test
    public void registrationChecksAndMemberValidation() {
        RegistrationActivity a = openFromLogin(R.id.registrationButton, RegistrationActivity.class);
        // A taken user name is rejected by the service, which accounts for the only
        // MakeRegistration call of the three submissions.
        register(a, "jan", "a", "a");
        assertDialog("The user name jan is taken");
        // Passwords that differ put an error on the password field and send nothing.
        register(a, "jan2", "a", "b");
        assertEquals("Passwords must be the same", ((TextView) a.findViewById(R.id.passwordEditText)).getError().toString());
        ((SwitchCompat) a.findViewById(R.id.acceptTermsSwitch)).setChecked(false);
        click(a, R.id.registrationButton);
        assertDialog("You must accept the terms");
        assertEquals(1, server.calls("MakeRegistration").size());

        // The hard-coded selection picks the sixth organization, the Czech federation.
        assertEquals("Czech Golf Federation", ((Spinner) a.findViewById(R.id.organizationSpinner)).getSelectedItem().toString());
        click(a, R.id.memberCheckBox);
        // The birthday is typed in the long date format of the default locale; formatting in UTC
        // keeps the typed date from shifting with the time zone of the machine running the test.
        DateFormat format = DateFormat.getDateInstance(DateFormat.LONG);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        type(a, R.id.birthdayEditText, format.format(new Date(642643200000L)));
        type(a, R.id.memberNumberEditText, "2000200");
        // Validating the member number shows the member's name and the organisation's short code
        // with the number.
        click(a, R.id.validateButton);
        assertTrue(shows(a.findViewById(android.R.id.content), "Ondrej Bartos", "CGF 2000200"));
        register(a, "ondrej", "s", "s");
        // The successful registration is the second MakeRegistration call, index 1, and it carries
        // the validated member number; the saved handicap is read back afterwards.
        assertEquals("2000200", sent("MakeRegistration", 1, "memberNumber"));
        assertEquals("18.3", new UserManager(a).getHcp());
    }

    @Test
    public void passwordReset() {
        PasswordResetActivity a = openFromLogin(R.id.passwordResetButton, PasswordResetActivity.class);
        type(a, R.id.emailEditText, "nobody@mail.example");
        click(a, R.id.resetButton);
        assertDialog("No account has the e-mail nobody@mail.example");
        // An unknown e-mail keeps the screen open with an error dialog; a known one finishes it
        // with RESULT_OK.
        assertFalse(a.isFinishing());
        type(a, R.id.emailEditText, "eva.svobodova@mail.example");
        click(a, R.id.resetButton);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void favouritesChangedShowAtTheNextLogin() throws Exception {
        server.pointApp(false);
        AppRun.login("jan", "secret1");
        View courses = settingsPage(PersonalSettingsFavoriteCoursesFragment.class);
        assertTrue(shows(courses, "Albatros Golf Resort", "Central Bohemia"));
        // Each remove button is taken from inside its own section, so the first favourite course
        // and the first favourite region are removed.
        courses.findViewById(R.id.favoriteCoursesLinearLayout).findViewById(R.id.removeFavoriteButton).performClick();
        courses.findViewById(R.id.favoriteRegionLinearLayout).findViewById(R.id.removeFavoriteButton).performClick();
        View mates = ((View) courses.getParent()).findViewById(R.id.favoritePlayersLinearLayout);
        assertTrue(shows(mates, "Dvorak Petr"));
        mates.findViewById(R.id.removeFavoriteButton).performClick();
        AppRun.settle();
        // With its favourite course removed, the list sent to the service is an empty string.
        assertEquals("", sent("SetPersonalFavoriteCourses", 0, "idCourses"));
        assertEquals("7001", sent("RemoveFavoriteRegion", 0, "idUser"));
        assertFalse(shows(courses, "Albatros Golf Resort"));

        // As the player search opens a golfer who is no favourite.
        Intent golfer = new Intent(app, PersonalPageActivity.class).putExtra(PersonalPageFragment.GOLFER_ID_EXTRA, 3005)
                .putExtra(PersonalPageFragment.GOLFER_FRIENDSHIP_TYPE, "NONE").putExtra(PersonalPageFragment.GOLFER_HCP_EXTRA, "18.1")
                .putExtra(PersonalPageFragment.GOLFER_LAST_NAME_EXTRA, "Kral").putExtra(PersonalPageFragment.GOLFER_SEX_EXTRA, "M");
        // Built directly from the extras the player search would send, since no search screen is
        // involved.
        PersonalPageActivity a = Robolectric.buildActivity(PersonalPageActivity.class, golfer).setup().get();
        AppRun.settle();
        assertTrue(shows(a.findViewById(android.R.id.content), "KRAL", "Kunetice Golf Resort"));
        // The count before the tap lets the wait below recognise the background login.
        int logOns = server.calls("LogOn").size();
        click(a, R.id.addToFavoriteButton);
        assertDialog(a.getString(R.string.added_to_favorite_dialog_text));
        // The page logs in again in the background.
        AppRun.waitFor(() -> server.calls("LogOn").size() > logOns);
        AppRun.settle();
        // Afterwards the local favourite-course table is empty and the play-mate table holds the
        // ids 3002 and 3005; comparing as sets ignores order.
        FavoriteCourseDataSource favourites = new FavoriteCourseDataSource(app);
        favourites.open();
        assertTrue(favourites.getAllData().isEmpty());
        PlayMateDataSource mateTable = new PlayMateDataSource(app);
        mateTable.open();
        assertEquals(new java.util.HashSet<>(Arrays.asList(3002, 3005)), mateTable.getPlayMatesIds());
    }

    @Test
    public void pushRegistrationInboxAndIncomingPush() throws Exception {
        DrawerActivity a = AppRun.startCourseApp();
        // No device registration happens until a token arrives.
        assertTrue(server.calls("RegisterAndroidDeviceInfo").isEmpty());
        tokenArrives();
        assertEquals("ALBATROS", sent("RegisterAndroidNotifications", 0, "AppCode"));
        // The push id the app keeps is the value the service answered to the registration.
        assertEquals(5001L, (long) new TTCloudPrefs(a).getPushId());
        // Logging in registers the device again, now with the user.
        AppRun.tapDrawerItem(a, DrawerMenu.TYPE.MY_ACCOUNT);
        type(a, R.id.userNameEditText, "jan");
        type(a, R.id.passwordEditText, "secret1");
        click(a, R.id.loginButton);
        // Index 1: the first device registration came with the token, and the one after the login
        // carries the user id.
        assertEquals("7001", sent("RegisterAndroidDeviceInfo", 1, "UserId"));
        assertTrue(AppRun.drawerItems(a).toString().contains("PERSONAL_SETTINGS"));
        // The bell is the action view of the toolbar menu item, and its badge shows one unread
        // message.
        View bell = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_notifications).getActionView();
        assertEquals("1", ((TextView) bell.findViewById(R.id.badgeTextView)).getText().toString());
        bell.performClick();
        AppRun.settle();
        // Opening the bell shows the message and marks message 1 as read.
        assertDialog("Your tee time on Saturday is confirmed.");
        assertEquals("1", sent("ReadUserMessage", 0, "messageId"));

        // A news push shows a notification; opened, its message is read under its id, sent as text.
        Bundle push = new Bundle();
        // The gcm.n. keys make up the notification part of the RemoteMessage; category and id are
        // its data.
        for (String[] kv : new String[][]{{"gcm.n.e", "1"}, {"gcm.n.title", "News"}, {"gcm.n.body", "Spring cup"}, {"category", "TTC_COURSENEWS"}, {"id", "2"}}) {
            push.putString(kv[0], kv[1]);
        }
        Robolectric.setupService(TTFCMService.class).onMessageReceived(new RemoteMessage(push));
        // The first notification posted; the intent saved in its content PendingIntent is what a
        // tap would open.
        Notification shown = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        Robolectric.buildActivity(PushNewsActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
        AppRun.settle();
        assertEquals("2", sent("ReadUserMessage", 1, "messageId"));
        // The message id of the push is sent both to mark it read and to fetch its text.
        assertEquals("2", sent("GetMessageText", 0, "messageId"));
        // Left before a message that can't be had fails to come, the screen shows no error.
        Dialog last = ShadowDialog.getLatestDialog();
        // Id 99 is requested, and the activity is finished right after create, before settling
        // lets the answer arrive.
        Robolectric.buildActivity(PushNewsActivity.class, new Intent(shadowOf(shown.contentIntent).getSavedIntent())
                .putExtra(PushNewsActivity.MESSAGE_ID_TAG, "99")).create().get().finish();
        AppRun.settle();
        assertEquals("99", sent("GetMessageText", 1, "messageId"));
        // The same latest dialog means the failed request opened no error dialog.
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void tappedReservationPushOpensMyReservationsAndIsReadWithTheAppRunningOrClosed() throws Exception {
        DrawerActivity running = AppRun.startCourseApp();
        tokenArrives();
        AppRun.login("jan", "secret1");
        Bundle push = new Bundle();
        for (String[] kv : new String[][]{{"gcm.n.e", "1"}, {"gcm.n.title", "Tee time moved"}, {"gcm.n.body", "Your tee time is at 10:00."}, {"category", "TTC_MYRES"}, {"id", "1"}}) {
            push.putString(kv[0], kv[1]);
        }
        Robolectric.setupService(TTFCMService.class).onMessageReceived(new RemoteMessage(push));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        // onNewIntent covers the app already running when the notification is tapped.
        running.onNewIntent(tapped);
        AppRun.settle();
        assertTrue(shown(running) instanceof MyReservationFragment);
        assertEquals("1", sent("ReadUserMessage", 0, "messageId"));
        // Building a new drawer from the same intent covers the app being closed; each path marks
        // message 1 as read, giving two calls.
        DrawerActivity started = Robolectric.buildActivity(DrawerActivity.class, tapped).setup().get();
        AppRun.settle();
        assertTrue(shown(started) instanceof MyReservationFragment);
        assertEquals("1", sent("ReadUserMessage", 1, "messageId"));
    }

    @Test
    public void notificationChannelsShowInLaterReads() throws Exception {
        server.pointApp(false);
        AppRun.login("jan", "secret1");
        tokenArrives();
        View page = settingsPage(PersonalSettingsNotificationsFragment.class);
        // The switches start from the channels the service reports for the user.
        assertTrue(checked(page, R.id.notificationCompleteReservationTextView));
        assertFalse(checked(page, R.id.notificationFavoriteActivityTextView));
        page.findViewById(R.id.notificationFavoriteActivityTextView).performClick();
        AppRun.settle();
        // Tapping the row subscribes to the favourite-players channel by its code.
        assertEquals("TTC_FAVPLAYERS", sent("SelectMessageChannelByCode", 0, "channelCode"));
        // A fresh settings page reads the channels again, so the new state comes from the service
        // and not from the old view.
        page = settingsPage(PersonalSettingsNotificationsFragment.class);
        assertTrue(checked(page, R.id.notificationFavoriteActivityTextView));
    }

    @Test
    public void regionSyncKeepsFilteredCountries() throws Exception {
        AppRun.startCourseApp();
        // The start synced on a first install, which filters the Czech Republic only.
        StateDataSource states = new StateDataSource(app);
        states.open();
        State slovakia = states.getStates("all").get(1);
        assertEquals("[true, false]", Arrays.asList(states.getStates("all").get(0).getIsActiveFiltered(), slovakia.getIsActiveFiltered()).toString());
        slovakia.setIsActiveFiltered(true);
        // The changed flag is written to the table before the sync runs again.
        states.updateSingle(slovakia);
        InitDatabase.initStatesRegions(app);
        // Running the sync again keeps the flag set locally and does not reset it.
        assertTrue(states.getStates("all").get(1).getIsActiveFiltered());
    }
}
