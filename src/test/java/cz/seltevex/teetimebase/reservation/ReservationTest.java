/*
 * Drives the reservation screens end to end under Robolectric: each test logs a golfer in, walks
 * the tee-time, player, summary and payment screens through the Screens helpers, then checks what
 * the screens show and the parameters the app sent to the server. server(true) is called before
 * each test and the server is stopped after it. Most tests start the course app through courseApp
 * and a drawer item. A few call server.pointApp(false) and log in before starting the general app.
 * Expected times come from tomorrow(), so they follow the current date.
 */
package cz.seltevex.teetimebase.reservation;

import static cz.seltevex.teetimebase.reservation.Screens.*;
import static cz.seltevex.teetimebase.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.activity.PlayerFinderActivity;
import cz.seltevex.teetimebase.activity.reservation.*;
import cz.seltevex.teetimebase.model.DrawerMenu;
import cz.seltevex.teetimebase.model.DrawerMenuItem;
import cz.seltevex.teetimebase.push.TTFCMService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReservationTest {
    /**
     * Set in setUp and stopped in tearDown; sent() and the tests read the requests it recorded
     * through calls(method), each with a params map.
     */
    private StandInServer server;
    /**
     * The drawer activity started by courseApp or by a test; tests drive its menu and buttons and
     * read the activities it starts.
     */
    private DrawerActivity drawer;

    @Before
    public void setUp() throws Exception {
        server = server(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The course app, a golfer logged in, its first screen (with the states) loaded, this drawer item tapped. */
    private void courseApp(String user, String password, DrawerMenu.TYPE item) throws Exception {
        drawer = startCourseApp();
        login(user, password);
        // Waiting for the news headline makes sure the first screen has loaded after login before
        // any drawer item is tapped; a null item leaves the drawer on that screen.
        assertTrue(waitFor(() -> shows(drawer, "News 1: Season opening")));
        if (item != null) tapDrawerItem(drawer, item);
    }

    /** The values of these parameters of the first call of the method, blank-separated. */
    private String sent(String method, String... keys) {
        StringBuilder values = new StringBuilder();
        // Reads only the first recorded call of the method, so a second call's parameters are
        // never seen here; e.g. keys startTime and idGolfer1 give "<seconds> 3001".
        for (String key : keys) values.append(values.length() > 0 ? " " : "").append(server.calls(method).get(0).params.get(key));
        return values.toString();
    }

    private static boolean dialogShows(String text) {
        // Searches the latest dialog's whole window, title and list included; false when no dialog
        // has been shown.
        return ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    @Test
    public void teeTimeBookedFromTheDrawerIsListedUnderMyReservations() throws Exception {
        courseApp("jan", "secret1", DrawerMenu.TYPE.RESERVATION);
        Activity flights = teeTimes(drawer, 0);
        // The date sent is tomorrow at 00:00 UTC in seconds, the day show() picks in the calendar.
        assertEquals(String.valueOf(tomorrow(0, 0)), sent("GetCoursesTimeList", "date"));
        // The 09:00 row lists the handicaps of the golfers already in that flight.
        assertTrue(shows(row(flights, "09:00"), "HCP\n24.0, HCP\n5.2"));
        // No flight may start within the 10:00 minute on the first resource, the half-open range
        // [10:00, 10:01).
        assertFalse(listed(flights, tomorrow(10, 0), tomorrow(10, 1)));
        Activity players = players(flights, "09:00", 3);
        assertTrue(waitFor(() -> shows(players, "Jan Novak, 900 CZK") && shows(players, "Buggy")));
        tap(players, "Buggy");
        Activity summary = summary(players);
        assertTrue(shows(summary, "9:00,  Championship 18, Players, 1, Game type, 18, Price, 1500 CZK"));
        Activity ok = book(summary);
        // The booked start is tomorrow 09:00, and the logged-in golfer takes the first place.
        assertEquals(tomorrow(9, 0) + " 3001", sent("MakeReservation", "startTime", "idGolfer1"));
        // Tapping the Buggy row above adds the buggy product to the order.
        assertTrue(sent("MakeReservation", "products").contains("BUGGY-1"));

        ok.findViewById(R.id.myReservationsButton).performClick();
        // Robolectric only records started intents, so the one for My reservations is handed to
        // the already running drawer by hand.
        drawer.onNewIntent(shadowOf(ok).getNextStartedActivity());
        assertTrue(waitFor(() -> shows(drawer, "9:00, Albatros Golf Resort, Jan Novak, Resource: Championship 18")));
    }

    @Test
    public void eighteenOnANineGoesOnToTheSecondNine() throws Exception {
        courseApp("jan", "secret1", DrawerMenu.TYPE.RESERVATION);
        Activity flights = teeTimes(drawer, 1);
        // The row of an 18-hole game on a nine-hole resource offers to go on to the second nine.
        assertTrue(shows(row(flights, "10:00"), flights.getString(R.string.go_on)));
        order(flights, "10:00", 1, 2);
        Activity second = next(flights, Second9ReservationActivity.class);
        ((Spinner) second.findViewById(R.id.resourceSpinner)).setSelection(2);
        Activity summary = summary(players(second, "12:10"));
        book(summary);
        // Expected: first and second devices 402 and 403, the second start at tomorrow 12:10, and
        // idGolfer2 sent as 0 for the second place.
        assertEquals("402 403 " + tomorrow(12, 10) + " 0", sent("MakeReservation", "idDevice", "idSecondDevice", "secondStartTime", "idGolfer2"));
    }

    @Test
    public void secondNineIsSavedToTheCalendarWithItsOwnStart() throws Exception {
        courseApp("jan", "secret1", DrawerMenu.TYPE.RESERVATION);
        Activity flights = teeTimes(drawer, 1);
        order(flights, "10:00", 1, 2);
        Activity second = next(flights, Second9ReservationActivity.class);
        ((Spinner) second.findViewById(R.id.resourceSpinner)).setSelection(2);
        Activity ok = book(summary(players(second, "12:10")));
        ((PaymentOKActivity) ok).addToCalendarClick(null);
        // The calendar entry's description carries the second nine's own start and resource.
        assertTrue(shadowOf(ok).getNextStartedActivity().getStringExtra("description").contains("-12:10 start Forest 9\n"));
    }

    @Test
    public void teeTimePaidOnlineOpensThePaymentPageAndItsResult() throws Exception {
        courseApp("eva", "secret2", DrawerMenu.TYPE.RESERVATION);
        Activity players = players(teeTimes(drawer, 0), "08:30", 1);
        assertTrue(waitFor(() -> shows(players, "Pay online")));
        tap(players, "Pay online");
        Activity summary = summary(players);
        // With online payment picked, the summary hides the book button and only the pay button
        // remains.
        assertEquals(View.GONE, summary.findViewById(R.id.bookButton).getVisibility());
        summary.findViewById(R.id.payButton).performClick();
        Activity payment = next(summary, PaymentActivity.class);
        // The reservation is made as prepaid before the payment page opens.
        assertEquals("true PREPAID 6101", sent("MakeReservation", "prePaid", "discountType1", "idPrice1"));
        WebView web = payment.findViewById(R.id.webView);
        // The payment page's address carries the shop cart, the total and the card brand.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("idShopCart=17005&totalPrice=1620.000000&currency=CZK&brand=MasterCard"));
        // The gateway's result pages: refused, then paid on the second try.
        shadowOf(web).getWebViewClient().onLoadResource(web, "https://www.golf-booking.example/CrdNOK.aspx");
        Activity failed = next(payment, PaymenFailActivity.class);
        tap(failed, "Try again");
        Activity card = next(failed, CardTypeActivity.class);
        card.findViewById(R.id.payButton).performClick();
        payment = next(card, PaymentActivity.class);
        // Retrying through the card type screen makes a second MakeReservation call.
        assertEquals(2, server.calls("MakeReservation").size());
        web = payment.findViewById(R.id.webView);
        // The paid result page, with its own cart id, leads to the success screen.
        shadowOf(web).getWebViewClient().onLoadResource(web, "https://www.golf-booking.example/CrdOK.aspx?idShopCart=17006");
        next(payment, PaymentOKActivity.class);
    }

    @Test
    public void hotDealsOfARegionLeadToAllTeeTimesOfTheirCourse() throws Exception {
        // The general app is configured, and the golfer logged in, before it starts.
        server.pointApp(false);
        login("jan", "secret1");
        drawer = startGeneralApp();
        // The region list has to be loaded before the region spinner can be set.
        assertTrue(waitFor(() -> server.calls("getRegions").size() == 1));
        tapDrawerItem(drawer, DrawerMenu.TYPE.RESERVATION);
        drawer.findViewById(R.id.actionOffersCheckBox).performClick();
        ((Spinner) drawer.findViewById(R.id.regionSpinner)).setSelection(1);
        Activity deals = show(drawer);
        assertEquals("1002", sent("GetHotDeals", "idRegion"));
        // A hot deal row shows its discount.
        assertTrue(shows(row(deals, "07:00"), "-20 %"));
        assertEquals("Albatros Golf Resort", ((Spinner) deals.findViewById(R.id.courseSpinner)).getSelectedItem().toString());
        // The deals list holds no flight from 08:10 to 16:00, while the course's full list opened
        // below does.
        assertFalse(listed(deals, tomorrow(8, 10), tomorrow(16, 0)));
        GridView grid = deals.findViewById(R.id.gridView);
        // The grid is scrolled to its last item, the box after the deals, whose order button opens
        // all tee times of the course.
        grid.setSelection(grid.getCount() - 1);
        settle();
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.orderButton).performClick();
        assertTrue(listed(next(deals, FlightReservationActivity.class), tomorrow(8, 10), tomorrow(16, 0)));
    }

    @Test
    public void reservationIsMovedFromMyReservations() throws Exception {
        courseApp("jan", "secret1", DrawerMenu.TYPE.MY_RESERVATION);
        contextItem(drawer, 0, R.string.move_reservation);
        Activity flights = next(drawer, FlightReservationActivity.class);
        // Opened to move a reservation, each free row offers "move here" instead of ordering.
        assertTrue(shows(row(flights, "14:00"), flights.getString(R.string.move_here)));
        row(flights, "14:00").findViewById(R.id.orderButton).performClick();
        assertTrue(waitFor(() -> dialogShows(flights.getString(R.string.reservation_moved))));
        // The new date expected is 14:00 on the day after tomorrow: tomorrow(14, 0) plus 86400
        // seconds, one day.
        assertEquals(String.valueOf(tomorrow(14, 0) + 86400), sent("UpdateReservation", "newDate1"));
        ShadowDialog.getLatestDialog().dismiss();
        settle();
        // Dismissing the confirmation closes the tee times screen.
        assertTrue(flights.isFinishing());
        // Back on My reservations, which was paused meanwhile.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(drawer);
        // The list is expected to show the moved reservation only after this resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(drawer);
        assertTrue(waitFor(() -> shows(drawer, "14:00, Albatros Golf Resort")));
    }

    @Test
    public void reservationIsCancelledOrSavedToTheCalendarFromMyReservations() throws Exception {
        courseApp("jan", "secret1", DrawerMenu.TYPE.MY_RESERVATION);
        contextItem(drawer, 0, R.string.save_to_calendar);
        // Saving to the calendar starts an ACTION_EDIT intent for the calendar app.
        assertEquals(Intent.ACTION_EDIT, shadowOf(drawer).getNextStartedActivity().getAction());
        contextItem(drawer, 0, R.string.delete);
        // The cancel is confirmed by a toast, not a dialog.
        assertTrue(waitFor(() -> drawer.getString(R.string.reservation_canceled).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("70031", sent("CancelReservation", "idResItem"));
        // After the cancel, the list shows its empty view.
        assertTrue(shows(drawer, drawer.getString(R.string.my_reservations_empty_view)));
    }

    @Test
    public void selfCheckInAtTheCourseShowsTheQrCodeAlsoFromMyReservations() throws Exception {
        server.pointApp(false);
        // Tereza has a tee time in twenty minutes and stands at the course.
        login("tereza", "secret6");
        // The location permission and the last known GPS fix are set before the app starts, so the
        // check-in button can use them at start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.083);
        here.setLongitude(14.782);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        drawer = startGeneralApp();
        TextView checkIn = drawer.findViewById(R.id.selfCheckbutton);
        // The button's text turns to the active check-in label once the golfer is found at the
        // course.
        assertTrue(waitFor(() -> drawer.getString(R.string.self_checkin_active).equals(checkIn.getText().toString())));
        checkIn.performClick();
        assertTrue(shows(next(drawer, ReservationDetailActivity.class), "70041"));
        // Checking in sends the reservation item shown in the detail.
        assertEquals("70041", sent("DoAutoDispatchGps", "idResItem"));

        tapDrawerItem(drawer, DrawerMenu.TYPE.MY_RESERVATION);
        contextItem(drawer, 0, R.string.detail);
        // The same detail opens from the My reservations context menu.
        assertTrue(shows(next(drawer, ReservationDetailActivity.class), "70041"));
    }

    @Test
    public void clubCardHolderBooksWithTheBankCard() throws Exception {
        courseApp("tereza", "secret6", null);
        // The drawer is rebuilt as after a login, and its row for the card tapped.
        drawer.invalidateMenu(false);
        // Finds the drawer item for the bank card; items are read at index row - 1, so row ends
        // one past the item's list index and is used as the adapter position below.
        int row = 1;
        while (!(drawer.getDrawerMenu().getItems().get(row - 1) instanceof DrawerMenuItem)
                || ((DrawerMenuItem) drawer.getDrawerMenu().getItems().get(row - 1)).getName().getTextRes() != R.string.drawer_reservation_csob) row++;
        drawer.openDrawer();
        // The drawer is opened and settled first so the recycler view has laid out the view holder
        // clicked next.
        settle();
        ((RecyclerView) drawer.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view)).findViewHolderForAdapterPosition(row).itemView.performClick();
        assertTrue(waitFor(() -> drawer.findViewById(R.id.courseButton).isEnabled()));
        drawer.findViewById(R.id.courseButton).performClick();
        settle();
        ListView courses = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The course dialog of the card screen shows the card discount beside each course.
        assertTrue(shows(courses.getChildAt(0), "Albatros Golf Resort, -20%"));
        courses.performItemClick(courses.getChildAt(0), 0, 0);
        Activity players = players(teeTimes(drawer, 0), "09:00", 3);
        // The card price has to arrive before the summary is opened.
        assertTrue(waitFor(() -> server.calls("GetCluCardPrice").size() == 1));
        Activity summary = summary(players);
        assertTrue(shows(summary, "Pay with the bank card"));
        book(summary);
        // Booked with the club card discount, card 902 and price 1440.0.
        assertEquals("CLUCARD 902 1440.0", sent("MakeReservation", "discountType1", "idCluCard1", "price1"));
    }

    @Test
    public void guestAddedByNameBesideAClubCardHolderIsNotOfferedHerCard() throws Exception {
        courseApp("tereza", "secret6", DrawerMenu.TYPE.RESERVATION);
        // Places 3 and 4 are picked, so the second slot is free for a guest.
        Activity players = players(teeTimes(drawer, 0), "09:00", 3, 4);
        ViewGroup slots = players.findViewById(R.id.playersContainerLayout);
        // The holder's own slot shows her bank club card.
        assertTrue(waitFor(() -> shows(slots.getChildAt(0), "Bank club card")));
        slots.getChildAt(1).findViewById(R.id.selectedPlayerLayout).performClick();
        Activity finder = next(players, PlayerFinderActivity.class);
        TextView name = finder.findViewById(R.id.queryEditText);
        shadowOf(finder).setCurrentFocus(name);
        name.setText("Karel Host");
        finder.findViewById(R.id.useNameButton).performClick();
        // The discount lookups are counted before the finder's result returns, so the wait below
        // sees the lookup made for the guest.
        int discounts = server.calls("GetGolferDiscountInfo").size();
        // Robolectric does not route the finder's result back to the players screen, so it is
        // delivered by hand.
        shadowOf(players).receiveResult(finder.getIntent(), Activity.RESULT_OK, shadowOf(finder).getResultIntent());
        assertTrue(waitFor(() -> server.calls("GetGolferDiscountInfo").size() > discounts));
        settle();
        assertTrue(shows(slots.getChildAt(1), "Karel Host"));
        // The guest added by name is not offered the holder's card.
        assertFalse(shows(slots.getChildAt(1), "Bank club card"));
    }

    @Test
    public void friendsFlightFromAPushIsBooked() throws Exception {
        courseApp("jan", "secret1", null);
        Map<String, String> push = new HashMap<>();
        // The push data of a friend's reservation: its category, start, game type and device.
        push.put("category", "TTC_FRIENDRES");
        push.put("resdate", String.valueOf(tomorrow(9, 0)));
        push.put("gametype", "18");
        push.put("deviceid", "401");
        // The intent the push service builds for this data opens the single-flight screen
        // directly.
        Activity flight = Robolectric.buildActivity(OneFlightReservationActivity.class, new TTFCMService().getIntent(drawer, push)).setup().visible().get();
        // On this screen the second place of the flight cannot be picked.
        assertEquals(View.GONE, row(flight, "09:00").findViewById(R.id.figure2CheckBox).getVisibility());
        assertEquals("Albatros Golf Resort", ((AppCompatActivity) flight).getSupportActionBar().getSubtitle());
        Activity players = players(flight, "09:00", 3);
        assertTrue(waitFor(() -> shows(players, "Jan Novak")));
        // The single flight is fetched for the logged-in golfer.
        assertEquals("3001", sent("GetSingleFlight", "idGolfer"));
    }

    @Test
    public void cashBackOverviewListsTheCoursesThatTakeIt() throws Exception {
        server.pointApp(false);
        login("jan", "secret1");
        drawer = startGeneralApp();
        shadowOf(drawer).clickMenuItem(R.id.menu_cashback);
        // The cash back dialog lists the courses joined by bullets.
        assertTrue(waitFor(() -> dialogShows("Albatros Golf Resort • Karlstejn Golf Club")));
    }

    @Test
    public void flightBookedOutMeanwhileIsRefusedAndFullFlightsShowOnlyWhenAskedFor() throws Exception {
        courseApp("jan", "secret1", DrawerMenu.TYPE.RESERVATION);
        Activity flights = teeTimes(drawer, 0);
        // Places 3 and 4 of the 09:00 flight are booked first.
        book(summary(players(flights, "09:00", 3, 4)));
        // The tee times screen still shows the flight as it was.
        Activity summary = summary(players(flights, "09:00"));
        summary.findViewById(R.id.bookButton).performClick();
        // Booking the stale flight for two more players is refused with a dialog, and no next
        // screen starts.
        assertTrue(waitFor(() -> dialogShows("The flight has no room for 2 players.")));
        assertEquals(null, shadowOf(summary).peekNextStartedActivity());

        shadowOf(drawer).clickMenuItem(R.id.menu_prefs);
        settle();
        // Full flights are switched on in the preferences dialog before the list is shown again.
        ShadowDialog.getLatestDialog().findViewById(R.id.showFullCheck).performClick();
        drawer.findViewById(R.id.showButton).performClick();
        flights = next(drawer, FlightReservationActivity.class);
        // A full flight is listed, but its order button is disabled.
        assertFalse(row(flights, "10:00").findViewById(R.id.orderButton).isEnabled());
        // The second tee-times request, index 1, asks for full flights.
        assertEquals("Y", server.calls("GetCoursesTimeList").get(1).params.get("showFullFlights"));
    }

    @Test
    public void simulatorAsksForTheTermsAndItsTimeIsTakenForTheDuration() throws Exception {
        courseApp("jan", "secret1", DrawerMenu.TYPE.RESERVATION);
        // Resource position 3 is the simulator, which has no hole number choice.
        Activity flights = teeTimes(drawer, 3);
        assertEquals(View.GONE, drawer.findViewById(R.id.holeNumberSpinner).getVisibility());
        // The simulator row is priced by the price list.
        assertTrue(shows(row(flights, "10:00"), flights.getString(R.string.by_price_list)));
        Activity players = players(flights, "10:00");
        Spinner duration = players.findViewById(R.id.simulatorTimesSpinner);
        // The duration spinner is filled asynchronously; it must hold four choices before position
        // 2, 90 minutes, is picked.
        assertTrue(waitFor(() -> duration.getCount() == 4));
        duration.setSelection(2);
        Activity summary = summary(players);
        assertTrue(shows(summary, "90 " + summary.getString(R.string.min)));
        summary.findViewById(R.id.bookButton).performClick();
        settle();
        // Booking without accepting the terms only shows a dialog.
        assertTrue(dialogShows(summary.getString(R.string.terms_accept_required)));
        summary.findViewById(R.id.acceptTermsCheckBox).performClick();
        book(summary);
        // The simulator's end is sent as the second start: 10:00 plus 90 minutes gives tomorrow
        // 11:30.
        assertEquals("SIM " + tomorrow(11, 30), sent("MakeReservation", "productType", "secondStartTime"));

        drawer.findViewById(R.id.showButton).performClick();
        flights = next(drawer, FlightReservationActivity.class);
        assertTrue(listed(flights, tomorrow(9, 30), tomorrow(10, 0)) && listed(flights, tomorrow(11, 30), tomorrow(12, 0)));
        // The booked time from 10:00 to 11:30 is taken, while the slots just before and after
        // remain listed.
        assertFalse(listed(flights, tomorrow(10, 0), tomorrow(11, 30)));
    }
}
