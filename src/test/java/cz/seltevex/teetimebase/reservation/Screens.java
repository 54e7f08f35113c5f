/*
 * Static steps that the reservation tests chain together, each tapping views as a finger would,
 * waiting through settle or waitFor, and building the activity the tap started through next. One
 * step's result feeds the next: show or teeTimes on the form gives the tee times, order and
 * players give the players screen, then summary and book follow. Text checks use view and shows,
 * which accept an activity or a view. tomorrow gives the seconds that the tests compare with the
 * parameters sent to the server.
 */
package cz.seltevex.teetimebase.reservation;

import static cz.seltevex.teetimebase.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.squareup.timessquare.CalendarCellView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.Predicate;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.reservation.FlightReservationActivity;
import cz.seltevex.teetimebase.activity.reservation.PaymentOKActivity;
import cz.seltevex.teetimebase.activity.reservation.PlayerReservationActivity_v2;
import cz.seltevex.teetimebase.activity.reservation.SummaryActivity;
import cz.seltevex.teetimebase.model.Flight;
import cz.seltevex.teetimebase.util.DateHelper;

/** A finger's steps through the reservation screens. */
final class Screens {

    /** Tomorrow at hh:mm, seconds of the course's clock as UTC. */
    static long tomorrow(int hour, int minute) {
        // A UTC calendar keeps the result independent of the machine's time zone.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.add(Calendar.DATE, 1);
        // Keeps tomorrow's date and sets the clock to hh:mm:00; milliseconds are left from now and
        // cut by the division below, e.g. tomorrow(9, 0) is tomorrow 09:00:00 UTC in epoch
        // seconds.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), hour, minute, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** The activity that this one started next, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // The start may follow background work, so it is awaited; the message names the activity
        // expected.
        assertTrue(type.getName(), waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        settle();
        return activity;
    }

    static View view(Object screen) {
        // An activity stands for its window's whole view tree; anything else has to be a View.
        return screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
    }

    static boolean shows(Object screen, String text) {
        // A substring match on the string form of all texts under the view, so a needle may span
        // neighbouring texts in that form.
        return texts(view(screen)).toString().contains(text);
    }

    static View find(View root, Predicate<View> which) {
        // Depth-first from the root itself, returning the first match in child order, or null when
        // nothing matches.
        if (which.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), which);
            if (found != null) return found;
        }
        return null;
    }

    /** A tap on the row that shows this text. */
    static void tap(Object screen, String text) {
        // Needs a TextView whose whole text equals the text, and fails with an exception when
        // there is none.
        View view = find(view(screen), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    /** The reservation form's resource at this position, tomorrow, and its tee times shown. */
    static Activity teeTimes(Activity form, int resource) throws Exception {
        // The show button is enabled once the form has loaded what it needs.
        assertTrue(waitFor(() -> form.findViewById(R.id.showButton).isEnabled()));
        ((Spinner) form.findViewById(R.id.resourceSpinner)).setSelection(resource);
        return show(form);
    }

    /** Tomorrow picked in the reservation form's calendar, and the tee times shown. */
    static Activity show(Activity form) throws Exception {
        form.findViewById(R.id.dateButton).performClick();
        settle();
        // Uses the default time zone, unlike tomorrow().
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        String day = String.valueOf(c.get(Calendar.DATE));
        // Only selectable cells of the current month count, so a day of a neighbouring month shown
        // in the grid is not tapped.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof CalendarCellView && ((CalendarCellView) v).isSelectable()
                && ((CalendarCellView) v).isCurrentMonth() && ((CalendarCellView) v).getDayOfMonthTextView().getText().toString().equals(day)).performClick();
        settle();
        form.findViewById(R.id.showButton).performClick();
        return next(form, FlightReservationActivity.class);
    }

    /** The grid row of the tee time hh:mm, scrolled to. */
    static View row(Activity activity, String time) throws Exception {
        View found = activity.findViewById(R.id.gridView);
        // The hot deals screen names its grid gridView; the tee times screens use fleetGridView.
        GridView grid = (GridView) (found != null ? found : activity.findViewById(R.id.fleetGridView));
        assertTrue(waitFor(() -> grid.getChildCount() > 0));
        for (int i = 0; i < grid.getCount(); i++) {
            // Starts are formatted in UTC, matching the clock used by tomorrow().
            if (DateHelper.dateFormat(((Flight) grid.getAdapter().getItem(i)).getTimeFrom(), "HH:mm", TimeZone.getTimeZone("UTC")).equals(time)) {
                grid.setSelection(i);
                settle();
                // Children exist only for visible items, so the index is relative to the first
                // visible one, e.g. item 12 with item 10 first gives child 2.
                return grid.getChildAt(i - grid.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("No " + time + " in " + texts(grid));
    }

    /** The flight at hh:mm ordered with these free places (1-4) picked. */
    static void order(Activity flights, String time, int... places) throws Exception {
        View row = row(flights, time);
        // Index 0 is never used, so place numbers 1 to 4 index the array directly.
        int[] ids = {0, R.id.figure1Layout, R.id.figure2Layout, R.id.figure3Layout, R.id.figure4Layout};
        for (int place : places) row.findViewById(ids[place]).performClick();
        row.findViewById(R.id.orderButton).performClick();
    }

    static Activity players(Activity flights, String time, int... places) throws Exception {
        order(flights, time, places);
        return next(flights, PlayerReservationActivity_v2.class);
    }

    static Activity summary(Activity players) throws Exception {
        // The next step button is enabled only once the players screen is ready.
        assertTrue(waitFor(() -> players.findViewById(R.id.nextStepButton).isEnabled()));
        players.findViewById(R.id.nextStepButton).performClick();
        return next(players, SummaryActivity.class);
    }

    /** Whether the tee times shown hold a flight starting in [from, to). */
    static boolean listed(Activity flights, long from, long to) {
        GridView grid = flights.findViewById(R.id.gridView);
        // Hot deals end with a box that is no flight.
        for (int i = 0; i < grid.getCount() && grid.getAdapter().getItemViewType(i) == 0; i++) {
            // Milliseconds to seconds, the unit of tomorrow(); the range is half-open, so a start
            // equal to the end does not count.
            long t = ((Flight) grid.getAdapter().getItem(i)).getTimeFrom().getTime() / 1000;
            if (t >= from && t < to) return true;
        }
        return false;
    }

    static Activity book(Activity summary) throws Exception {
        summary.findViewById(R.id.bookButton).performClick();
        return next(summary, PaymentOKActivity.class);
    }

    /** The context-menu item picked on the row at this position of My reservations. */
    static void contextItem(Activity activity, int position, int item) throws Exception {
        ListView list = activity.findViewById(android.R.id.list);
        // Waits until the row at this position exists.
        assertTrue(waitFor(() -> list.getChildCount() > position));
        list.getChildAt(position).findViewById(R.id.contextReservationButton).performClick();
        settle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            // Every menu entry whose text equals the string resource is tapped.
            if (menu.getAdapter().getItem(i).toString().equals(activity.getString(item))) menu.performItemClick(menu.getChildAt(i), i, i);
        }
        settle();
    }
}
