/*
 * Backs a list view that mixes a user's tee-time reservations and tournament entries, picking one
 * of two row layouts by whether an item is a ReservationListData. Reservation rows get a context
 * menu, opened by long press or by the row's button. Its entries depend on payment, dispatch
 * state, whether the time is still ahead, and the course-app settings. The entries open a detail
 * screen, start a move flow, hand the event to the calendar app, or report a cancel through a
 * listener. The move flow loads the course's resources on a background thread, builds a
 * ReservationManager in move mode, then opens the flight reservation screen on the UI thread. The
 * adapter only reads the list it was given and never changes it.
 */
package cz.seltevex.teetimebase.adapter;

import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.reservation.FlightReservationActivity;
import cz.seltevex.teetimebase.activity.reservation.ReservationDetailActivity;
import cz.seltevex.teetimebase.model.BaseReservation;
import cz.seltevex.teetimebase.model.CourseSimple;
import cz.seltevex.teetimebase.model.FlightsCache;
import cz.seltevex.teetimebase.model.ReservationListData;
import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.model.Resource;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.tournament.Tournament;
import cz.seltevex.teetimebase.util.DateHelper;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BaseMyReservationAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference, so changes the caller makes to it show after notifyDataSetChanged.
     * ReservationListData items are drawn as reservation rows; any other item is cast to
     * Tournament.
     */
    private List<? extends BaseReservation> data;
    private SimpleDateFormat dateFormat;
    /**
     * Supplies the activity, context and string resources, and starts the detail, calendar and
     * move screens, so it must be attached whenever rows are built or menu entries run.
     */
    private Fragment fragment;

    /**
     * Called with the row position when the delete entry is chosen. Only the four-argument
     * constructor sets it; the two-argument one leaves both listeners null.
     */
    private CancelReservationListener cancelReservationListener;
    private CancelTournamentReservationListener cancelTournamentReservationListener;

    /**
     * Delegates to the two-argument form first, then stores the listeners and builds a long date
     * format from a string resource in the default locale. Both constructors call
     * fragment.getActivity(), so the fragment must already be attached.
     */
    public BaseMyReservationAdapter(Fragment fragment, List<? extends BaseReservation> itemList,
                                    CancelReservationListener cancelListener,
                                    CancelTournamentReservationListener cancelTournamentReservationListener) {
        this(fragment, itemList);
        this.cancelReservationListener = cancelListener;
        this.cancelTournamentReservationListener = cancelTournamentReservationListener;
        dateFormat = new SimpleDateFormat(fragment.getActivity().getString(R.string.date_format_long), Locale.getDefault());
    }

    public BaseMyReservationAdapter(Fragment fragment, List<? extends BaseReservation> itemList) {
        // The inflater comes from the application context rather than the activity.
        inflater = LayoutInflater.from(fragment.getActivity().getApplicationContext());
        this.data = itemList;
        this.fragment = fragment;

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never asks the other methods for a
        // position.
        return data == null ? 0 : data.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // je li klikatelna položka v listview
        // turnaj je klikatelny
        if (data.get(position) instanceof Tournament)
            return true;

        // rezervace je klikatelna, pokud je dispatch
        return (this.data.get(position) instanceof ReservationListData && ((ReservationListData) this.data.get(position)).isDispatch());
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Must be false so the list view asks isEnabled row by row; tournaments and dispatched
        // reservations are clickable, other reservations are not.
        return false;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the ID, so IDs move when items are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 for reservations and 1 for every other item, the same test getView uses to choose a
        // builder.
        if (data.get(position) instanceof ReservationListData) {
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Each builder checks the recycled view's tag type, so a row of the other kind is inflated
        // anew rather than filled with the wrong layout.
        if (data.get(position) instanceof ReservationListData) {
            return getViewReservation(position, view, parent);
        } else {
            return getViewTournament(position, view, parent);
        }
    }

    /**
     * Binds one reservation row and attaches a new context-menu listener on every bind, so the
     * menu always matches the reservation now at this position.
     */
    private View getViewReservation(final int position, View view, ViewGroup parent) {
        ReservationViewHolder holder = null;

        // Reuse only a view tagged with this holder type; a null view or a tournament row falls
        // through to inflation.
        if (view != null && view.getTag() instanceof ReservationViewHolder) {
            holder = (ReservationViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.reservation_row, parent, false);

            holder = new ReservationViewHolder();

            holder.timeTextView = (TextView) view.findViewById(R.id.timeTextView);
            holder.courseTextView = (TextView) view.findViewById(R.id.courseTextView);
            holder.golferNameTextView = (TextView) view.findViewById(R.id.golferNameTextView);
            holder.deviceTextView = (TextView) view.findViewById(R.id.deviceTextView);
            holder.gameTypeTextView = (TextView) view.findViewById(R.id.gameTypeTextView);
            holder.voucherTextView = (TextView) view.findViewById(R.id.voucherTextView);

            holder.contextButton = (ImageButton) view.findViewById(R.id.contextReservationButton);

            view.setTag(holder);
        }


        // Final so the menu and click listeners capture this reservation object instead of looking
        // the position up again later.
        final ReservationListData reservation = (ReservationListData) data.get(position);


        // menu
        view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {


            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                // titulek contextu muze byt nazev golfoveho klubu
                menu.setHeaderTitle(String.format("%s\r\n%s", reservation.getCourseName(), DateHelper.dateFormat(reservation.getDateTime(), fragment.getActivity().getString(R.string.date_time_format_long))));

                // Settings are read each time the menu opens, not when the row is bound.
                SettingManager settingManager = new SettingManager(v.getContext());

                // Shown only outside the course app and only for dispatched reservations; the
                // reservation object itself is passed as the RESERVATION extra.
                if (!settingManager.isCourseApp() && reservation.isDispatch()) {
                    // možnost zobrazit detail pro VS
                    MenuItem moveMenuItem = menu.add(0, 2, 2, R.string.detail);
                    moveMenuItem.setIcon(R.drawable.qrcode);
                    moveMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {

                            Intent detailintent = new Intent(fragment.getContext(), ReservationDetailActivity.class);
                            detailintent.putExtra("RESERVATION", reservation);
                            detailintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            fragment.getContext().startActivity(detailintent);

                            return true;
                        }
                    });

                }


                // možnost přesunu je jen u nezaplacene budouci rezervace
                if (!reservation.isPaid() && !reservation.isDispatch() &&
                        reservation.getDateTime().after(new Date()) &&
                        (!settingManager.isCourseApp() || (settingManager.isCourseApp() && settingManager.getCourseAppCourseId() == reservation.getCourseId()))) {
                    // Needs an unpaid, not dispatched reservation that starts after now; in the
                    // course app it must also belong to the configured course, e.g. a course app
                    // set to course 7 offers moving only on course-7 rows. The entries share item
                    // id 2 and order 2, and each has its own click listener, so the id does not
                    // tell them apart.
                    MenuItem moveMenuItem = menu.add(0, 2, 2, R.string.move_reservation);
                    moveMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {

                            editReservation(reservation, false);

                            return true;
                        }
                    });

                    moveMenuItem.setIcon(R.drawable.ic_teetime_fee);
                }


                // možnost ulození do kalednáře
                if (reservation.getDateTime().after(new Date())) {
                    // Any reservation still ahead, paid or dispatched, can be saved to the
                    // calendar.
                    MenuItem moveMenuItem = menu.add(0, 2, 2, R.string.save_to_calendar);
                    moveMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {

                            addToCalendar(reservation);

                            return true;
                        }
                    });
                    moveMenuItem.setIcon(R.drawable.ic_calendar_check_grey600_24dp);
                }

                // možnost odstranění je jen u nezaplacene budouci rezervace
                if (!reservation.isPaid() && !reservation.isDispatch() && reservation.getDateTime().after(new Date())) {
                    // Delete has order 1, so the menu sorts it ahead of the entries with order 2.
                    MenuItem itemMenu = menu.add(0, 1, 1, R.string.delete);
                    itemMenu.setIcon(R.drawable.delete);
                    itemMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            // Reports the position captured at bind time; the listener's owner
                            // does the actual cancelling.
                            cancelReservationListener.cancelReservation(position);
                            return true;
                        }
                    });
                }
            }
        });


        String gameType = fragment.getString(R.string.registration_game_type, reservation.getGameType());
        String device = fragment.getString(R.string.registration_device, reservation.getDeviceName());

        // A null or empty voucher hides the line with GONE so it takes no space; the VISIBLE
        // branch is needed because a recycled row may have been hidden before.
        if (!TextUtils.isEmpty(reservation.getVoucher())) {
            String voucher = fragment.getString(R.string.voucher_number, reservation.getVoucher());
            holder.voucherTextView.setText(voucher);
            holder.voucherTextView.setVisibility(View.VISIBLE);
        } else {
            holder.voucherTextView.setVisibility(View.GONE);
        }

        holder.timeTextView.setText(DateHelper.dateFormat(reservation.getDateTime(), fragment.getActivity().getString(R.string.date_time_format_long)));

        holder.courseTextView.setText(reservation.getCourseName());

        holder.golferNameTextView.setText(reservation.getGolferName());

        holder.gameTypeTextView.setText(gameType);
        holder.deviceTextView.setText(device);

        // zobrazovani contextoveho menuy
        holder.contextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.showContextMenu();
            }
        });

        // pokud je to už speciální položka např. fee tak se tam gametype nemusi vypisovat
        holder.gameTypeTextView.setVisibility((reservation.getGameType().equals("SUB")) ? View.GONE : View.VISIBLE);

        return view;
    }

    /**
     * Opens the calendar app's edit screen with times and title filled in, so the user confirms
     * the event there.
     */
    private void addToCalendar(ReservationListData reservation) {
        Calendar cal = Calendar.getInstance();
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setData(CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, reservation.getDateTime().getTime());
        intent.putExtra("allDay", false);
        // The end is two hours after the start, or four when the game type is "18": 4 * 60 * 60 *
        // 1000 = 14,400,000 ms, so a 10:00 start ends at 14:00.
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, reservation.getDateTime().getTime() + ((reservation.getGameType().equals("18")) ? 4 : 2) * 60 * 60 * 1000);
        // When course and device names are equal the title is "Golf: course"; otherwise it is
        // "Golf: course - device".
        if (reservation.getCourseName().equals(reservation.getDeviceName())) {
            intent.putExtra(CalendarContract.Events.TITLE, String.format("%s: %s", "Golf", reservation.getCourseName()));
        } else {
            intent.putExtra(CalendarContract.Events.TITLE, String.format("%s: %s - %s", "Golf", reservation.getCourseName(), reservation.getDeviceName()));
        }
        fragment.startActivity(intent);
    }

    /**
     * Runs the resource load on a new thread so the UI thread does not wait for the REST call,
     * then fills a ReservationManager and opens FlightReservationActivity with it.
     */
    private void editReservation(final ReservationListData reservation, final boolean isGroupEditModeEdit) {
        // nacte zdroje aby byly k dispozici FIR
        new Thread(new Runnable() {
            @Override
            public void run() {
                TeeTimeRestClientProxy proxy = new TeeTimeRestClientProxy();
                try {
                    // The shared flights cache is emptied before loading, so the move flow starts
                    // with no cached flights.
                    FlightsCache.getInstance().clearFlights();
                    List<Resource> resources = proxy.getCourseResources(reservation.getCourseId());
                    final ReservationManager manager = new ReservationManager();
                    // A resource whose ID equals the first device ID becomes the first resource,
                    // and one equal to the second device ID becomes the second; a single resource
                    // can fill both, and if several match, the last one wins.
                    for (Resource resource : resources) {
                        // FIR 1

                        if (resource.getId() == reservation.getDeviceId())
                            manager.setFirstResource(resource);


                        if (resource.getId() == reservation.getDeviceId2()) {
                            manager.setSecondResource(resource);
                            // FIR 2
                        }
                    }

                    manager.setGameType(reservation.getGameType());
                    // The move flow always uses one second resource.
                    manager.setNumberOfSecondResources(1);

                    CourseSimple course = new CourseSimple();

                    course.setName(reservation.getCourseName());
                    course.setId(reservation.getCourseId());
                    manager.setCourse(course);
                    // The original reservation is kept as reference and its date time becomes the
                    // starting date.
                    manager.setReferenceReservation(reservation);
                    manager.setDate(reservation.getDateTime());

                    manager.setIsMoveMode(true);

                    // The activity has to be started on the UI thread, and nothing is opened if
                    // the fragment has been detached when the load finishes.
                    final android.app.Activity activity = fragment.getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!fragment.isAdded()) {
                                return;
                            }

                            Intent moveMenuIntent = new Intent(fragment.getContext(), FlightReservationActivity.class);

                            // The extra key is the manager's class name, and the receiving
                            // activity must read it under the same key.
                            moveMenuIntent.putExtra(ReservationManager.class.getName(), manager);
                            fragment.startActivity(moveMenuIntent);
                        }
                    });


                } catch (IOException e) {
                    // A failed load only prints the stack trace; no screen opens and the user sees
                    // nothing.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Binds the name, course and formatted date time; tournament rows never get a context-menu
     * listener.
     */
    private View getViewTournament(final int position, View view, ViewGroup parent) {
        TurnamentViewHolder holder = null;

        if (view != null && view.getTag() instanceof TurnamentViewHolder) {
            holder = (TurnamentViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.tournament_registration_row, parent, false);
            holder = new TurnamentViewHolder();

            holder.timeTextView = (TextView) view.findViewById(R.id.dateTimeTextView);
            holder.courseTextView = (TextView) view.findViewById(R.id.courseNameTextView);
            holder.nameTextView = (TextView) view.findViewById(R.id.tournamentNameTextView);

            view.setTag(holder);
        }
        final Tournament tournament = (Tournament) data.get(position);

        holder.nameTextView.setText(tournament.getName());
        holder.courseTextView.setText(tournament.getCourseName());
        holder.timeTextView.setText(DateHelper.dateFormat(tournament.getDateTime(), fragment.getActivity().getString(R.string.date_time_format_long)));

        return view;
    }

    /**
     * The position passed is the one the row had when its menu was built.
     */
    public interface CancelReservationListener {
        void cancelReservation(int position);
    }

    public interface CancelTournamentReservationListener {
        void cancelTournamentReservation(View v);
    }

    /**
     * Stored as the row's tag; its type also marks the row as a reservation row for reuse checks.
     */
    protected class ReservationViewHolder {

        public TextView timeTextView;
        public TextView courseTextView;
        public TextView golferNameTextView;
        public TextView deviceTextView;
        public TextView gameTypeTextView;
        public TextView voucherTextView;

        public ImageButton contextButton;
        public ImageButton goDetailButton;
        public ImageButton deleteReservationButton;
    }

    /**
     * Stored as the row's tag; its type marks the row as a tournament row for reuse checks.
     */
    public class TurnamentViewHolder {

        public TextView timeTextView;
        public TextView courseTextView;
        public TextView nameTextView;

        public ImageView lockImageView;
    }

}
