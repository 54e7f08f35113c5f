/*
 * Runs the screen where the player slots of a tee-time reservation are filled, priced and given
 * one discount and optional products each, before going on to the summary. A ReservationManager,
 * restored after a configuration change or read from the launching intent, holds the players,
 * products, selected and available discounts and the tee-time fee, all keyed by slot position.
 * onCreate puts the logged-in golfer in slot 0 and builds every slot view. Each slot then starts
 * background tasks for its price, products and discount list, and their UI-thread callbacks write
 * the results back into the manager and into the per-slot view maps. The user's cashback is one
 * pool, cashBackLeft, that the discount callbacks draw on in the order they finish. Tee-time fees
 * are locked and unlocked through tasks, and every held lock is given back when the user leaves by
 * the back or home button.
 */
package cz.seltevex.teetimebase.activity.reservation;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.BaseFlurryActivity;
import cz.seltevex.teetimebase.activity.PlayerFinderActivity;
import cz.seltevex.teetimebase.adapter.DurationArrayAdapter;
import cz.seltevex.teetimebase.asynch.GetPlayerProductsTask;
import cz.seltevex.teetimebase.asynch.SalesRestrictionsTask;
import cz.seltevex.teetimebase.asynch.SetAvailableDiscounts;
import cz.seltevex.teetimebase.asynch.SetClubCardPriceTask;
import cz.seltevex.teetimebase.asynch.SetPriceTask;
import cz.seltevex.teetimebase.asynch.TeeTimeFeeLockTask;
import cz.seltevex.teetimebase.asynch.TeeTimeFeeTask;
import cz.seltevex.teetimebase.asynch.TeeTimeFeeUnlockTask;
import cz.seltevex.teetimebase.asynch.UserClubCardsTask;
import cz.seltevex.teetimebase.asynch.task.OperationResult;
import cz.seltevex.teetimebase.asynch.task.ServiceEventsListener;
import cz.seltevex.teetimebase.fragment.PlayerFinderFragment;
import cz.seltevex.teetimebase.model.ClubCard;
import cz.seltevex.teetimebase.model.ClubCardPrice;
import cz.seltevex.teetimebase.model.Flight;
import cz.seltevex.teetimebase.model.PlayMate;
import cz.seltevex.teetimebase.model.PlayerProductTag;
import cz.seltevex.teetimebase.model.Product;
import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.model.Restrictions;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.TeeTimeFee;
import cz.seltevex.teetimebase.model.TeeTimeFeeLock;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.cds.DiscountType;
import cz.seltevex.teetimebase.model.cds.GameDiscount;
import cz.seltevex.teetimebase.model.cds.PlayerDiscountTag;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.util.DialogHelper;
import cz.seltevex.teetimebase.util.StringHelper;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxyAsynch;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import static cz.seltevex.teetimebase.model.cds.DiscountType.CASHBACK;
import static cz.seltevex.teetimebase.model.cds.DiscountType.CDS;
import static cz.seltevex.teetimebase.model.cds.DiscountType.CDS_SALE;
import static cz.seltevex.teetimebase.model.cds.DiscountType.CDS_SUBSTITUTE;
import static cz.seltevex.teetimebase.model.cds.DiscountType.COURSE;
import static cz.seltevex.teetimebase.model.cds.DiscountType.TEETIME;

public class PlayerReservationActivity_v2 extends BaseFlurryActivity {

    /**
     * Request code for PlayerFinderActivity; onActivityResult acts only on results carrying this
     * code.
     */
    public static final int PLAYER_REQUEST = 0;
    private Button nextStepButton;
    /**
     * Set by setPlayerData from the first flight's player number, so setPlayerData has to run
     * before initFreePlayersSlots builds this many slots.
     */
    private int numberOfPlayers = 0;
    private String currency;
    private ReservationManager reservationManager;
    private TextView teeTimeFeeCountTextView;
    private TextView cdsCountTextView;
    private TextView cdsSaleCountTextView;
    private ProgressBar totalPriceProgressBar;
    private TextView totalPriceTextView;
    /**
     * CDS discounts still free. setCountCDSAndSaleCDS works it out as the flight's CDS count minus
     * the slots that have CDS selected. onSelectDiscount refuses a new CDS pick once it is zero or
     * below.
     */
    private int totalCDS = 0;
    private TextView receptionIdentificationTextView;
    /**
     * Same count as totalCDS, for CDS_SALE discounts and the flight's CDS sales count.
     */
    private int totalCDSSale = 0;
    /**
     * Null until UserClubCardsTask returns. loadDiscountList adds club card rows only once this is
     * set, and nextStepButtonClick checks club card usage only when it is set.
     */
    private List<ClubCard> clubCards;
    private LinearLayout headerLayout;
    private TextView cardIdentificationTextView;
    @Override
    protected String getScreenName() {
        return "PlayerReservationActivity_v2";
    }

    /**
     * Cleared by initSlotOnPosition when a slot has no player or a player without an id. Set again
     * only in onActivityResult. While it is true, both identification warnings stay hidden.
     */
    boolean allPlayersIdentified = true;

    /**
     * Per-slot view and price maps, each keyed by the same slot position (0-based) as the
     * ReservationManager's player, product and discount maps.
     */
    private Map<Integer, LinearLayout> productsLayoutByUserPosition = new HashMap<>();
    private Map<Integer, LinearLayout> discountsLayoutByUserPosition = new HashMap<>();
    private Map<Integer, TextView> priceTextViewByUserPosition = new HashMap<>();
    private Map<Integer, ProgressBar> priceProgressBarByUserPosition = new HashMap<>();
    /**
     * Price of each slot before any discount, tee-time fee price included. A deselected discount
     * falls back to it, it is the base the cashback is taken from, and a TEETIME row is shown only
     * when cheaper than it.
     */
    private Map<Integer, Double> priceWithoutDiscountByUserPosition = new HashMap<>();
    /**
     * Tee-time fee row of each slot that shows one; enableAllFees enables all of them again after
     * a fee is unlocked.
     */
    private Map<Integer, View> TTFeeRowByUserPosition = new HashMap<>();
    UserManager userManager;
    private LinearLayout playersContainerLayout;
    private Spinner simulatorTimesSpinner;
    private View simulatorTimesLayout;
    private ArrayAdapter<Integer> simulatorTimesAdapter;
    private TextView restOfCashBackTextView;

    /**
     * Simulator durations in minutes, as the spinner listener converts them to milliseconds. The
     * spinner's adapter is built over this same list.
     */
    private List<Integer> simulatorTimes = new ArrayList<>();
    /**
     * Cashback of the user not yet given to a slot. It starts at the user's whole cashback and is
     * lowered by each slot's cashback discount in loadDiscountList. returnCashBack and
     * setDiscountViews add unused amounts back.
     */
    private double cashBackLeft = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_players_reservation_2);
        // A ReservationManager kept across a configuration change wins over the intent extra.
        // Otherwise the copy under the class's canonical name is used, the same key
        // openPlayerSearch and nextStep write.
        reservationManager = (ReservationManager) this.getLastNonConfigurationInstance();
        if (reservationManager == null) {
            reservationManager = (ReservationManager) getIntent().getSerializableExtra(ReservationManager.class.getCanonicalName());
        }
        // Every price on the screen is formatted in the first flight's currency.
        this.currency = reservationManager.getFirstFlight().getCurency();

        initActionBar();

        // Views are looked up here, before any method below touches them; initActionBar has
        // already created the total price views used by setTotalPrice.
        initViews();
        userManager = new UserManager(getApplicationContext());

        if (userManager.isUserLoged()) {
            // The discount lists offer the club cards. A list that came before the cards holds no
            // club card rows, so it is loaded again, now with them. In CSOB mode, the list's
            // callback then auto-selects the first row of slot 0, a club card.
            new UserClubCardsTask(reservationManager, userManager) {
                @Override
                protected void onPostExecute(List<ClubCard> clubCards) {
                    super.onPostExecute(clubCards);
                    // Stored before the reload below, because loadDiscountList reads this field to
                    // decide whether to add club card rows.
                    PlayerReservationActivity_v2.this.clubCards = clubCards;
                    if (clubCards != null && clubCards.size() > 0) {
                        for (Integer position : discountsLayoutByUserPosition.keySet()) {
                            Log.d("price","loading discounts again with the club cards");
                            // The slot first gives back the cashback its earlier list took, so the
                            // reloaded list does not draw the same amount from the pool twice.
                            returnCashBack(position);
                            loadDiscountList(reservationManager.getPlayers().get(position), discountsLayoutByUserPosition.get(position), position);
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Must come before initFreePlayersSlots: it sets numberOfPlayers and puts the logged-in
        // golfer in slot 0.
        setPlayerData();

        // waitForClubCardPrice returns false, so the total is shown at once and the next-step
        // button is enabled.
        setTotalPrice(waitForClubCardPrice());
        // The pool is filled before the slots are built, because each slot's discount callback
        // draws cashback from it.
        cashBackLeft = userManager.getCashBack().getAmount();
        // A null position rebuilds every slot, which starts the price, product and discount loads
        // for each one.
        initFreePlayersSlots(waitForClubCardPrice(),null);
        if (waitForClubCardPrice()) {
            new SetPriceTask(reservationManager) {
                @Override
                protected void onPostExecute(Double price) {
                    super.onPostExecute(price);
                    reservationManager.getPlayers().get(0).setPrice(price);
                    reservationManager.setWasClubCardSet(true);
                    initFreePlayersSlots(false,null);
                    setTotalPrice(false);

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reservationManager.getPlayers().get(0).getId());
        }
        setSimulatorSpinner();
        // Stays hidden until initTeeTimeFee's task or a discount callback receives a tee-time fee
        // and shows how many are left.
        teeTimeFeeCountTextView.setVisibility(View.GONE);

        // Loads the sales restrictions in the background and shows the identification warnings
        // they call for.
        showSalesRestrictionsWarning();

        // Tee-time fee handling applies only when the first flight has a tee-time fee price above
        // zero.
        if (isTeeTimeFee()) {
            initTeeTimeFee();
            showTeeTimeWarnDialog();
        }
        if (isCDSFlight()) {
            setCountCDSAndSaleCDS();
        } else {
            cdsCountTextView.setVisibility(View.GONE);
            cdsSaleCountTextView.setVisibility(View.GONE);
        }
        // Header visibility is checked again after the CDS counts, because the header hides only
        // when all four info texts are gone.
        hideShowHeader();

    }

    /**
     * Returns false, so onCreate shows prices straight away and the club card price request in
     * onCreate is not sent.
     */
    private boolean waitForClubCardPrice() {
        return false;
    }


    /**
     * Only simulator reservations show the duration spinner. Choosing a duration sets the
     * reservation's second date time to the first flight's start plus that many minutes.
     */
    private void setSimulatorSpinner() {
        if (reservationManager.isSimulator()) {
            simulatorTimesLayout.setVisibility(View.VISIBLE);
            simulatorTimesAdapter = new DurationArrayAdapter(this,
                    android.R.layout.simple_spinner_item, simulatorTimes);
            simulatorTimesSpinner.setAdapter(simulatorTimesAdapter);
            simulatorTimesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Date startDate = reservationManager.getFirstFlight().getTimeFrom();
                    // Minutes to milliseconds: a start at 10:00 with 90 selected gives 10:00 plus
                    // 5,400,000 ms, that is 11:30.
                    Date endDate = new Date(startDate.getTime() + simulatorTimes.get(i) * 1000 * 60);
                    reservationManager.setSecondDateTime(endDate);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // The durations come from the web service for the reservation date and the first
            // resource.
            TeeTimeRestClientProxyAsynch proxy = new TeeTimeRestClientProxyAsynch();
            proxy.getSimulatorTimesAsync(new ServiceEventsListener() {
                @Override
                public void Starting() {

                }

                @Override
                public void Completed(OperationResult result) {
                    // The list is refilled in place and the adapter notified, since the adapter
                    // was created over this same list object.
                    simulatorTimes.clear();
                    simulatorTimes.addAll((List<Integer>) result.Result);
                    simulatorTimesAdapter.notifyDataSetChanged();
                }
            }, reservationManager.getDate(), reservationManager.getFirstResource().getId());
        }
    }

    private void showSalesRestrictionsWarning() {
        // Runs without a progress dialog. The callback keeps the restrictions on the
        // ReservationManager, where initFreePlayersSlots and nextStepButtonClick read them later.
        SalesRestrictionsTask tsk = new SalesRestrictionsTask(this) {
            @Override
            protected void onPostExecute(Exception e) {
                super.onPostExecute(e);
                reservationManager.setRestrictions(getRestrictions());
                showSalesRestrictionsWarning(allPlayersIdentified, getRestrictions());
            }
        };
        tsk.setWithOutDialog(true);
        tsk.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reservationManager);
    }

    /**
     * Once every slot holds an identified player, both warnings are hidden. Otherwise each warning
     * is shown when its flag in the restrictions asks for it; a null restrictions object leaves
     * both unchanged.
     */
    private void showSalesRestrictionsWarning(boolean allPlayersIdentified, Restrictions restrictions) {
        if (allPlayersIdentified) {
            receptionIdentificationTextView.setVisibility(View.GONE);
            cardIdentificationTextView.setVisibility(View.GONE);
            return;
        }
        if (restrictions != null) {
            if (restrictions.getRequiredSaleIdentification())
                cardIdentificationTextView.setVisibility(View.VISIBLE);
            if (restrictions.getRequiredReceptionIdentification())
                receptionIdentificationTextView.setVisibility(View.VISIBLE);
        }
    }

    private void initTeeTimeFee() {
        // If TTFee not inited - get avalible TTFee
        if (reservationManager.getTeeTimeFee() == null) {
            // The callback shows the number of fees still free and checks the header again, since
            // the header only shows when at least one info text is visible.
            new TeeTimeFeeTask(reservationManager, getApplicationContext()) {
                @Override
                protected void onPostExecute(TeeTimeFee fee) {
                    super.onPostExecute(fee);
                    teeTimeFeeCountTextView.setVisibility(View.VISIBLE);
                    teeTimeFeeCountTextView.setText(Html.fromHtml(getString(R.string.number_of_teetime_fee_left, fee.getAmountLeft())));
                    hideShowHeader();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * Places a custom view holding the total price text and its progress bar in the action bar. It
     * must run before setTotalPrice, which writes to those two fields.
     */
    private void initActionBar() {
        LayoutInflater layoutInflater =
                (LayoutInflater) getSupportActionBar().getThemedContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
        View customSearchView = layoutInflater.inflate(R.layout.total_price_layout, null);
        totalPriceProgressBar = (ProgressBar) customSearchView.findViewById(R.id.totalPriceProgressBar);
        totalPriceTextView = (TextView) customSearchView.findViewById(R.id.totalPriceTextView);

        ActionBar bar = getSupportActionBar();
        // The mask holds SHOW_CUSTOM, SHOW_TITLE and HOME_AS_UP but the value leaves out
        // SHOW_TITLE, so the title is turned off while the custom view and the up button are
        // turned on.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        bar.setCustomView(customSearchView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    }

    /**
     * A total of -1 or less is shown as "N/A", and a simulator shows the price-list text instead
     * of any amount. Passing true shows the progress bar in place of the amount and disables the
     * next-step button until a later call with false.
     */
    private void setTotalPrice(boolean showProgressBar) {
        Double totalPriceDouble = reservationManager.getTotalPrice();
        String totalPrice = "N/A";
        if (reservationManager.isSimulator()) {
            totalPrice = getString(R.string.by_price_list);
        } else if (totalPriceDouble > -1) {
            // For example, a total of 2400 becomes the formatted amount in the flight currency
            // inside the total_price string.
            totalPrice = StringHelper.formatPrice(PlayerReservationActivity_v2.this,
                    totalPriceDouble, currency);
        }
        totalPriceTextView.setText(Html.fromHtml(getString(R.string.total_price, totalPrice)));
        showHideTotalPrice(!showProgressBar);
        nextStepButton.setEnabled(!showProgressBar);
    }

    /**
     * Counts are rebuilt from the flight totals on each call, not changed step by step, so
     * selecting and deselecting cannot make them drift. With a flight CDS count of 3 and two slots
     * holding CDS, totalCDS becomes 1.
     */
    private void setCountCDSAndSaleCDS() {

        totalCDS = reservationManager.getFirstFlight().getCdsCount();
        totalCDSSale = reservationManager.getFirstFlight().getCdsSalesCount();
        for (GameDiscount discount : reservationManager.getSelectedDiscounts().values()) {

            if (discount.getType() == CDS) {
                totalCDS--;
            }
            if (discount.getType() == CDS_SALE) {
                totalCDSSale--;
            }

        }
        // The view is keyed on the flight's own count, not the remaining one, so it stays visible
        // at 0 left.
        if (reservationManager.getFirstFlight().getCdsCount() > 0) {
            cdsCountTextView.setVisibility(View.VISIBLE);
            cdsCountTextView.setText(Html.fromHtml(getString(R.string.number_of_cgk_fee_left, totalCDS)));
        } else {
            cdsCountTextView.setVisibility(View.GONE);
        }
        if (reservationManager.getFirstFlight().getCdsSalesCount() > 0) {
            cdsSaleCountTextView.setVisibility(View.VISIBLE);
            cdsSaleCountTextView.setText(Html.fromHtml(getString(R.string.number_of_paid_cgk_fee_left, totalCDSSale)));
        } else {
            cdsSaleCountTextView.setVisibility(View.GONE);
        }
        hideShowHeader();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_players_reservation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button gives back every locked tee-time fee before the screen closes, as
        // onBackPressed also does.
        if (item.getItemId() == android.R.id.home) {
            returnFees();
            finish();
        }
        // The explanatory item opens a dialog with the price subtitle text.
        if (R.id.menu_explenatory == item.getItemId()) {
            DialogHelper.createDialog(this, null, getString(R.string.price_subtitle));
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
        nextStepButton = (Button) findViewById(R.id.nextStepButton);
        playersContainerLayout = (LinearLayout) findViewById(R.id.playersContainerLayout);
        teeTimeFeeCountTextView = (TextView) findViewById(R.id.teeTimeFeeCountTextView);
        cdsCountTextView = (TextView) findViewById(R.id.cdsCountTextView);
        cdsSaleCountTextView = (TextView) findViewById(R.id.cdsSaleCountTextView);
        receptionIdentificationTextView = (TextView) findViewById(R.id.receptionIdentificationTextView);
        restOfCashBackTextView = (TextView) findViewById(R.id.restOfCashBackTextView);
        // The info texts start hidden and are shown only once data for them arrives.
        restOfCashBackTextView.setVisibility(View.GONE);
        receptionIdentificationTextView.setVisibility(View.GONE);
        cardIdentificationTextView = (TextView) findViewById(R.id.cardIdentificationTextView);
        cardIdentificationTextView.setVisibility(View.GONE);

        simulatorTimesSpinner = (Spinner) findViewById(R.id.simulatorTimesSpinner);
        simulatorTimesLayout = (View) findViewById(R.id.simulatorLayout);
        simulatorTimesLayout.setVisibility(View.GONE);

        // In a course app, the button takes the app's tinted background.
        if (new SettingManager(this).isCourseApp()) {
            nextStepButton.setBackgroundDrawable(App.getInstance(getApplicationContext()).getTintedButtonBackground(this));
        }

    }

    /**
     * A slot that holds a locked tee-time fee is priced at the fee price; any other slot keeps
     * defaultPrice. A missing TeeTimeFee also keeps defaultPrice.
     */
    private Double getTeeTimePrice(Double defaultPrice, Integer position) {
        return (reservationManager.getTeeTimeFee() != null && reservationManager.getTeeTimeFee().isUsedTTFeeForPosition(position) ? reservationManager.getTeeTimeFee().getPrice() : defaultPrice);
    }

    /**
     * With a null position, all numberOfPlayers slots are rebuilt. With a position, only that
     * child is replaced, which works because initSlotOnPosition always inserts a slot at the child
     * index equal to its position. The waitClubCardPrice argument is not read.
     */
    private void initFreePlayersSlots(boolean waitClubCardPrice, Integer position) {
        if (position == null)
        {
            playersContainerLayout.removeAllViews();
            for (int i = 0; i < numberOfPlayers; i++) {
                initSlotOnPosition(i);
            }
        }
        else{
            playersContainerLayout.removeViewAt(position);
            initSlotOnPosition(position);
        }
        // Rebuilt slots may have changed allPlayersIdentified, so the warnings are re-evaluated
        // with the stored restrictions.
        showSalesRestrictionsWarning(allPlayersIdentified, reservationManager.getRestrictions());
    }

    private void initSlotOnPosition(int position) {
        PlayMate player = reservationManager.getPlayers().get(position);
        View slotView = getLayoutInflater().inflate(R.layout.player_info_v2, playersContainerLayout,false);
        // loadPriceForPlayMate later finds this slot again with findViewWithTag(position).
        slotView.setTag(position);
        TextView playerPrice = (TextView) slotView.findViewById(R.id.playerPrice);
        priceTextViewByUserPosition.put(position, playerPrice);
        ProgressBar playerPriceProgressBar = (ProgressBar) slotView.findViewById(R.id.playerPriceProgressBar);
        priceProgressBarByUserPosition.put(position, playerPriceProgressBar);

        LinearLayout discountLinearLayout = (LinearLayout) slotView.findViewById(R.id.discountLinearLayout);
        // The discount area starts empty; setDiscountViews fills it when the slot's discount list
        // arrives.
        discountLinearLayout.removeAllViews();
        Double price = reservationManager.getDefaultPrice();
        if (userManager.isUserLoged()) {
            double cashBackAmount = userManager.getCashBack().getAmount();

        }
        // The discount task is started before the base price is recorded below. Its callback still
        // sees that base price, because the callback runs on the UI thread only after this method
        // has returned.
        loadDiscountList(player, discountLinearLayout, position);
        // Shows the player's known price straight away, or the reservation default when there is
        // none, until the price task answers.
        double pricedouble = reservationManager.getDefaultPrice();
        if (player != null && player.getPrice() != null) {
            pricedouble = player.getPrice();
        }
        TextView textView = (TextView) slotView.findViewById(R.id.playerPrice);
        textView.setText(StringHelper.formatPrice(this, pricedouble, currency));

        // An empty slot, or a player without an id, marks the set of players as not fully
        // identified.
        if (allPlayersIdentified && player == null)
            allPlayersIdentified = false;
        if (allPlayersIdentified && player.getId() == null)
            allPlayersIdentified = false;
        if (player != null) {
            TextView textViewPlayerName = (TextView) slotView.findViewById(R.id.playerName);
            textViewPlayerName.setText(player.toString());
            textViewPlayerName.setTextColor(getResources().getColor(R.color.primary_row_text));
            textViewPlayerName.setTypeface(null, Typeface.BOLD);

            // A player's own price wins; in every other case the slot falls back to the
            // reservation's default price.
            price = (player.getPrice() != null ? player.getPrice() : ((player.getId() == null) ? reservationManager.getDefaultPrice() : price));
            // Starts the server price and products requests for this player, on top of the price
            // shown above.
            loadPriceForPlayMate(player, playerPrice, playerPriceProgressBar, position);
        } else {
            price = reservationManager.getDefaultPrice();
        }
        // A slot with a locked tee-time fee gets the fee price as its base.
        price = getTeeTimePrice(price, position);
        slotView.findViewById(R.id.selectedPlayerLayout).setTag(position);
        // The price hides behind a progress bar until the discount or price callback shows it
        // again.
        showHidePrice(playerPriceProgressBar, playerPrice, false);
        // Only the first base price of a slot is recorded here; the price task's callback replaces
        // it when the server price arrives.
        if (priceWithoutDiscountByUserPosition.get(position) == null)
            priceWithoutDiscountByUserPosition.put(position, price);

        // Inserting at index position keeps each child's index equal to its slot, which
        // removeViewAt in initFreePlayersSlots depends on.
        playersContainerLayout.addView(slotView, position);
    }

    /**
     * Starts the product and price requests in parallel for one player; each callback updates its
     * own part of the slot when it finishes.
     */
    private void loadPriceForPlayMate(PlayMate player, final TextView playerPrice, final ProgressBar playerPriceProgressBar, final int position) {

        GetPlayerProductsTask getPlayerProductsTask = new GetPlayerProductsTask(reservationManager) {
            @Override
            protected void onPostExecute(List<Product> products) {
                super.onPostExecute(products);
                // Products are kept on the ReservationManager by slot, so setProductsViews and
                // onSelectProduct can count selections across all slots.
                reservationManager.getProducts().put(position, products);
                setProductsViews(
                        (LinearLayout) playersContainerLayout.
                                findViewWithTag(
                                        position).findViewById(R.id.productsLinearLayout), reservationManager.getProducts().get(position),
                        position
                );
            }
        };
        new SetPriceTask(reservationManager) {
            @Override
            protected void onPostExecute(Double price) {
                super.onPostExecute(price);
                // Both the slot price and the total become visible again, whatever the result.
                showHidePrice(playerPriceProgressBar, playerPrice, true);
                showHidePrice(totalPriceProgressBar, totalPriceTextView, true);
                if (reservationManager.isSimulator()) {
                    playerPrice.setText(R.string.by_price_list);
                    totalPriceTextView.setText(R.string.by_price_list);
                    return;
                }
                // A price of -1 means no price; both the slot and the total then show "N/A".
                if (price != -1) {
                    // The new base price, with any locked tee-time fee applied, replaces the
                    // slot's base.
                    Double priceWithoutDiscount = getTeeTimePrice(price, position);
                    priceWithoutDiscountByUserPosition.put(position, priceWithoutDiscount);
                    // A slot with a selected discount keeps the discounted price on screen and the
                    // player's price unchanged. Only an undiscounted slot shows and stores the
                    // server price.
                    if  (reservationManager.getSelectedDiscounts().get(position) == null)
                    {
                        playerPrice.setText(StringHelper.formatPrice(PlayerReservationActivity_v2.this, priceWithoutDiscount, currency));
                        reservationManager.getPlayers().get(position).setPrice(price);
                    }
                    // A valid price enables going on again, including after onActivityResult's
                    // setTotalPrice(true) disabled it.
                    nextStepButton.setEnabled(true);
                    totalPriceTextView.setText(Html.fromHtml(getString(R.string.total_price, StringHelper.formatPrice(PlayerReservationActivity_v2.this, reservationManager.getTotalPrice(), currency))));
                    Log.d("price","calling setdiscount from price load");

                } else {
                    playerPrice.setText("N/A");
                    totalPriceTextView.setText("N/A");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, player.getId());
        getPlayerProductsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, player.getId());
    }

    /**
     * Loads the discounts for one slot, spends part of the cashback pool on it, adds club card
     * rows and draws the rows. A slot without an identified player is requested with user id -1.
     */
    private void loadDiscountList(final PlayMate playMate, final LinearLayout discountLinearLayout, final int position) {
        int userId = -1;
        // Only whether the seller price is above zero is passed on, as a flag to the discount
        // task.
        double deposit = reservationManager.getFirstFlight().getSellerPrice();

        SetAvailableDiscounts task = new SetAvailableDiscounts(reservationManager, position, isTeeTimeFee(), isCDSFlight(), (deposit > 0), getApplicationContext()) {
            @Override
            protected void onPostExecute(List<GameDiscount> discounts) {
                // An empty slot, or one that already has a price, shows its price now. A slot
                // still waiting for its server price keeps the progress bar until the price task's
                // callback.
                if (reservationManager.getPlayers().get(position) == null || reservationManager.getPlayers().get(position).getPrice() != null) {
                    showHidePrice(priceProgressBarByUserPosition.get(position), priceTextViewByUserPosition.get(position), true);
                }
                // A tee-time fee found by the discount task becomes the reservation's fee. Its
                // count is written only the first time the count view is shown.
                if (getTeeTimeFee() != null) {
                    reservationManager.setTeeTimeFee(getTeeTimeFee());
                    if (teeTimeFeeCountTextView.getVisibility() == View.GONE) {
                        teeTimeFeeCountTextView.setVisibility(View.VISIBLE);
                        teeTimeFeeCountTextView.setText(Html.fromHtml(getString(R.string.number_of_teetime_fee_left, reservationManager.getTeeTimeFee().getAmountLeft())));
                    }
                }
                GameDiscount cashbackDiscount = null;
                if (discounts != null && discounts.size() != 0 || clubCards != null) {

                    // Only the first CASHBACK discount is handled. It takes the smaller of the
                    // pool and the slot's base price. With 500 left and a base of 1200, it uses
                    // 500, its price becomes 700, and the pool drops to 0.
                    for (GameDiscount discount : discounts) {
                        if (discount.getType() == DiscountType.CASHBACK) {
                            double priceWithoutDiscount = priceWithoutDiscountByUserPosition.get(position) != null
                                    ? priceWithoutDiscountByUserPosition.get(position)
                                    : reservationManager.getDefaultPrice();

                            double cashBackAmountLeft = cashBackLeft;
                            // The pool is reduced by the whole base price, never going below zero.
                            cashBackLeft = Math.max(0.0, cashBackLeft - priceWithoutDiscount);
                            if (cashBackAmountLeft > 0) {
                                discount.setUsedCashBack(Math.min(cashBackAmountLeft, priceWithoutDiscount));
                                discount.setPrice(priceWithoutDiscount - discount.getUsedCashBack());
                            }
                            else{
                                // With an empty pool the cashback row is dropped from the list
                                // instead.
                                cashbackDiscount = discount;
                            }
                            break;
                        }
                    }
                    if (cashbackDiscount != null)
                    {
                        discounts.remove(cashbackDiscount);
                    }

                    if (clubCards != null && userManager.isUserLoged()) {
                        List<GameDiscount> clubCardDisounts = new ArrayList<GameDiscount>();
                        for (ClubCard clubCard : clubCards) {
                            // A card is offered on any slot when transferable, and on the
                            // logged-in golfer's own slot otherwise.
                            if (clubCard.isTransfer() || ( playMate != null && Integer.valueOf(userManager.getGolferId()).equals(playMate.getId()))) {
                                // The -1.0 price is below zero, which onSelectDiscount, for
                                // CLUBCARD_NEW rows, treats as a price still to fetch from the
                                // server.
                                GameDiscount disount = new GameDiscount("CLUCARD", -1.0, clubCard.getName());
                                disount.setClubCardData(clubCard);
                                clubCardDisounts.add(disount);
                            }
                        }
                        // In CSOB mode, club cards go first, so the automatic pick of row 0 below
                        // selects a club card.
                        if (reservationManager.isCsobMode()) {
                            discounts.addAll(0, clubCardDisounts);
                        } else {
                            discounts.addAll(clubCardDisounts);
                        }
                    }

                    Log.d("price","calling setdiscount from discount load");
                    setDiscountViews(discountLinearLayout, discounts, position);
                }

                // An empty or null list hides the slot's discount area.
                if (discounts == null || discounts.size() == 0) {
                    discountLinearLayout.setVisibility(View.GONE);
                } else {
                    discountLinearLayout.setVisibility(View.VISIBLE);

                }
                // In CSOB mode with club cards, slot 0 gets its first row selected when no
                // discount is chosen there yet.
                if (reservationManager.isCsobMode() && clubCards != null && clubCards.size() > 0) {
                    if (reservationManager.getSelectedDiscounts().get(0) == null) {

                        // The selection is posted to the main thread's queue instead of being made
                        // at once, so it runs after this callback has finished and registered the
                        // layout.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                Log.d("price","selecting discount from discounts loaded");
                                onSelectDiscount(   discountsLayoutByUserPosition.get(0).getChildAt(0));
                            }
                        }, 0);
                    }
                }
                super.onPostExecute(discounts);
            }
        };
        if (playMate != null && playMate.getId() != null) {
            userId = playMate.getId();
        }
        hideShowHeader();
        // Runs the discount task with the user id worked out above.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId);
    }

    /**
     * A flight offers tee-time fees only when its fee price is above zero.
     */
    private boolean isTeeTimeFee() {
        return (reservationManager.getFirstFlight().getTtFeePrice() > 0);
    }

    /**
     * Five seconds after the call, shows an information dialog about tee-time fees, unless the
     * user has turned it off in the settings.
     */
    private void showTeeTimeWarnDialog() {
        final SettingManager settingManager = new SettingManager(getApplicationContext());
        if (settingManager.getShowTTFeeInfoDialog()) {
            new Timer("showTeeTimeWarnDialogTimer").schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer fires on a background thread. The check skips the dialog when the
                    // activity is not active, and the dialog itself is shown through
                    // runOnUiThread.
                    if (BaseFlurryActivity.active) {
                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PlayerReservationActivity_v2.this);
                        alertDialogBuilder.setTitle("V\u00edte co je TeeTime Fee?");
                        alertDialogBuilder
                                .setMessage("TeeTime fee je v\u00fdhodn\u00e1 cena, kterou m\u016f\u017ee uplatnint kter\u00fdkoli h\u0159\u00e1\u010d.\nPo\u010det fee na h\u0159i\u0161ti je omezen\u00fd proto ho vyu\u017eijte co nejd\u0159\u00edve.")
                                .setCancelable(false)
                                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .setPositiveButton("P\u0159\u00ed\u0161t\u011b nezobrazovat", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        settingManager.setShowTTFeeInfoDialog(false);
                                        dialog.cancel();
                                    }
                                });
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                alertDialogBuilder.create().show();
                            }
                        });
                    }
                }
            }, 5 * 1000);
        }
    }

    /**
     * CDS counts apply only when the flight can do CDS or CDS sale and has a positive count of
     * either.
     */
    private boolean isCDSFlight() {
        Flight flight = reservationManager.getFirstFlight();
        
        return (flight.canDoCDS() ||  flight.canDoCgkSale()) && 
                (flight.getCdsCount()>0 || flight.getCdsSalesCount()>0);
    }

    /**
     * Draws a slot's products. An unchecked row is disabled once two products of its type are
     * already selected across all slots. With two players holding type X, a third player's X row
     * is greyed out, while the checked ones stay usable.
     */
    private void setProductsViews(LinearLayout productsLinearLayout, List<Product> products, int playerPosition) {
        if (products == null) {
            return;
        }
        productsLinearLayout.removeAllViews();
        int selectedProducts = 0;

        for (Product product : products) {
            // The count is restarted for each product, since the limit applies per product type.
            selectedProducts = 0;
            View productView = this.getLayoutInflater().inflate(R.layout.product_fee, null);
            productsLinearLayout.addView(productView);
            ImageView logoImageView = (ImageView) productView.findViewById(R.id.productLogoImagaView);
            TextView descriptionTextView = (TextView) productView.findViewById(R.id.descriptionTextView);
            TextView priceTextView = (TextView) productView.findViewById(R.id.priceTextView);
            CheckBox checkBox = (CheckBox) productView.findViewById(R.id.checkBox);

            // Every slot's stored products are counted, including the one being drawn.
            for (int i = 0; i < reservationManager.getPlayers().size(); i++) {
                List<Product> productList = reservationManager.getProducts().get(i);

                if (productList != null) {
                    for (Product localProduct : productList) {
                        if (localProduct.isSelected() && localProduct.getType().equals(product.getType())) {
                            selectedProducts++;
                        }
                    }
                }
            }
            // The tag tells onSelectProduct which product, which slot and which list index a
            // tapped row stands for.
            PlayerProductTag tag = new PlayerProductTag();
            tag.setProduct(product);
            tag.setPlayerPosition(playerPosition);
            tag.setProductPosition(products.indexOf(product));
            productView.setTag(tag);

            priceTextView.setText("+" + StringHelper.formatPrice(this, product.getPrice(), reservationManager.getFirstFlight().getCurency()));
            descriptionTextView.setText(product.getName());

            Picasso.with(getApplicationContext()).load(product.getIcoUrl()).into(logoImageView);

            boolean isSelected = product.isSelected();
            if (isSelected) {
                descriptionTextView.setTypeface(Typeface.DEFAULT_BOLD);
                priceTextView.setTypeface(Typeface.DEFAULT_BOLD);
                checkBox.setChecked(true);
            }
            if (!checkBox.isChecked()) {
                // Rows already checked skip this step and stay enabled, so a selection can always
                // be undone.
                productView.setEnabled(2 > selectedProducts || product.isSelected());
                checkBox.setEnabled(2 > selectedProducts || product.isSelected());
            }
        }
        // Recorded so onSelectProduct can update the enabled state of this slot's rows.
        productsLayoutByUserPosition.put(playerPosition, productsLinearLayout);

    }

    /**
     * Draws one row per discount. A row's tag holds its discount position, which must equal its
     * child index because onSelectDiscount matches rows by index. Each dropped row lowers the
     * counter before the loop raises it again. Rows A (dropped) and B give B position 0.
     */
    private void setDiscountViews(LinearLayout discountsLinearLayout, List<GameDiscount> discounts, int playerPosition) {

        if (discounts == null) {
            return;
        }
        discountsLinearLayout.removeAllViews();
        int discountPosition = 0;
        for (GameDiscount discount : discounts) {
            DiscountType type = discount.getType();
            View productView = this.getLayoutInflater().inflate(R.layout.discount_fee, null);
            discountsLinearLayout.addView(productView);
            ImageView logoImageView = (ImageView) productView.findViewById(R.id.discountLogoImagaView);
            TextView descriptionTextView = (TextView) productView.findViewById(R.id.descriptionTextView);
            TextView priceTextView = (TextView) productView.findViewById(R.id.priceTextView);
            TextView cardPaymentTextView = (TextView) productView.findViewById(R.id.cardPaymentInfoTextView);
            CheckBox checkBox = (CheckBox) productView.findViewById(R.id.checkBox);

            priceTextView.setText(StringHelper.formatPrice(this, discount.getPrice(), reservationManager.getFirstFlight().getCurency()));
            PlayerDiscountTag tag = new PlayerDiscountTag();
            tag.setDiscountPosition(discountPosition);
            tag.setPlayerPosition(playerPosition);
            tag.setGolferDiscount(discount);
            productView.setTag(tag);

            if (type == TEETIME) {
                // The slot's base price has to be in the map already; initSlotOnPosition puts it
                // there before the list is loaded.
                double price = priceWithoutDiscountByUserPosition.get(playerPosition);
                // A tee-time fee row is shown only when it is cheaper than the slot's base price.
                if (discount.getPrice() < price) {
                    TTFeeRowByUserPosition.put(playerPosition, productView);
                    descriptionTextView.setText(R.string.teetime_fee);
                    logoImageView.setImageResource(R.drawable.logo_tt_fee);
                    cardPaymentTextView.setVisibility(View.VISIBLE);
                    if (reservationManager.getTeeTimeFee().isUsedTTFeeForPosition(playerPosition)) {
                        descriptionTextView.setTypeface(Typeface.DEFAULT_BOLD);
                        priceTextView.setTypeface(Typeface.DEFAULT_BOLD);
                        checkBox.setChecked(true);
                    }
                    productView.setVisibility(View.VISIBLE);
                } else {
                    // A slot that holds a fee which is no longer cheaper gives the fee back, and
                    // its row is removed.
                    if (reservationManager.getTeeTimeFee().isUsedTTFeeForPosition(playerPosition))
                        returnTeeTimeFee(null, tag.getPlayerPosition());
                    discountPosition--;
                    discountsLinearLayout.removeView(productView);
                }

            } else if (type == CDS) {

                descriptionTextView.setText(R.string.cgk_fee);
                logoImageView.setImageResource(R.drawable.logo_cgk);
                cardPaymentTextView.setVisibility(View.GONE);
            }else if (type == CDS_SUBSTITUTE) {
                        descriptionTextView.setText(R.string.cgk_substitude);
                        logoImageView.setImageResource(R.drawable.logo_cgk);
            }else if (type == CDS_SALE) {
                descriptionTextView.setText(R.string.paid_cgk_fee);
                logoImageView.setImageResource(R.drawable.logo_cgk);
                cardPaymentTextView.setVisibility(View.VISIBLE);
            }else if (type == COURSE) {
                descriptionTextView.setText(discount.getName());
                logoImageView.setImageResource(R.drawable.ic_launcher);
                cardPaymentTextView.setVisibility(View.VISIBLE);
            }else if (type == CASHBACK) {
                // The label shows the pool left over after the slots that took cashback so far.
                restOfCashBackTextView.setText(getString(R.string.rest_of_cashback, StringHelper.formatPrice(this, cashBackLeft, " CB")));
                restOfCashBackTextView.setVisibility(View.VISIBLE);

                descriptionTextView.setText(discount.getName());
                logoImageView.setImageResource(R.drawable.ic_cashback);
                cardPaymentTextView.setVisibility(View.VISIBLE);
                double priceBeforeDiscount = priceWithoutDiscountByUserPosition.get(playerPosition) != null ? priceWithoutDiscountByUserPosition.get(playerPosition) : reservationManager.getDefaultPrice();
                PlayMate player = reservationManager.getPlayers().get(playerPosition);
                // The row stays only when the player is priced, some cashback was used and the
                // base is not zero. It then shows both parts, for example 500 CB plus 700 in the
                // flight currency.
                if (player != null &&  player.getPrice() != null && discount.getUsedCashBack() > 0 && priceBeforeDiscount!= 0) {
                    cardPaymentTextView.setVisibility(View.GONE);
                    priceTextView.setText(StringHelper.formatPrice(this, discount.getUsedCashBack(), "CB") + " + " + StringHelper.formatPrice(this, priceBeforeDiscount - discount.getUsedCashBack(), reservationManager.getFirstFlight().getCurency()));
                }
                else
                {
                    // Otherwise the row is removed and the cashback it took returns to the pool,
                    // so another slot can use it.
                    discountPosition--;
                    discountsLinearLayout.removeView(productView);
                    if (discount.getUsedCashBack() > 0)
                    {
                        cashBackLeft += discount.getUsedCashBack();
                        discount.setUsedCashBack(0.0);
                    }

                }
                // The leftover cashback text may have just become visible, so the header is
                // checked again.
                hideShowHeader();
            }
            else if (discount.getType() == DiscountType.PREPAID) {
                    descriptionTextView.setText(reservationManager.getFirstFlight().getPresentation().getName());
                    logoImageView.setImageResource(R.drawable.ic_tag_multiple_black_24dp);
            }
            else if (discount.getType() == DiscountType.CLUBCARD_NEW) {

                cardPaymentTextView.setVisibility(View.GONE);
                descriptionTextView.setText(discount.getName());
                // A club card price below zero is still unknown and stays hidden until
                // onSelectDiscount fetches it.
                priceTextView.setVisibility(discount.getPrice() >= 0 ? View.VISIBLE : View.GONE);
                if (TextUtils.isEmpty(discount.getClubCardData().getIcoUrl()))
                    logoImageView.setImageResource(R.drawable.ic_tag_multiple_black_24dp);
                else
                    Picasso.with(getApplicationContext()).load(discount.getClubCardData().getIcoUrl()).into(logoImageView);
            } else  {
                descriptionTextView.setText(discount.getDiscountTypeString());
                logoImageView.setImageResource(R.drawable.logo_cgk);
            }

            // A row is drawn as selected when its type equals the type of the slot's selected
            // discount. Cashback rows are never drawn as selected here.
            if (reservationManager.getSelectedDiscounts().get(playerPosition) != null && reservationManager.getSelectedDiscounts().get(playerPosition).getType() == type && type != CASHBACK) {
                descriptionTextView.setTypeface(Typeface.DEFAULT_BOLD);
                priceTextView.setTypeface(Typeface.DEFAULT_BOLD);
                checkBox.setChecked(true);
            }
            discountPosition++;
        }
        // Registered so onSelectDiscount and setEnabledDisabledAllDiscount can walk this slot's
        // rows.
        discountsLayoutByUserPosition.put(playerPosition, discountsLinearLayout);
    }

    /**
     * Toggles a product for the slot and updates the enabled state of every slot's rows of the
     * same type.
     */
    public void onSelectProduct(View view) {
        if (!view.isEnabled())
            return;
        PlayerProductTag tag = (PlayerProductTag) view.getTag();
        tag.getProduct().setSelected(!tag.getProduct().isSelected());
        // The changed product is written back into the slot's list at its recorded index, so later
        // counts see it.
        reservationManager.getProducts().get(tag.getPlayerPosition()).set(tag.getProductPosition(), tag.getProduct());

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        checkBox.setChecked(tag.getProduct().isSelected());
        int selectedProducts = 0;
        // Counts the selected products of the tapped type across slot positions 0 to 3.
        for (int i = 0; i < 4; i++) {
            List<Product> productList = reservationManager.getProducts().get(i);
            if (productList != null) {
                for (Product product : productList) {
                    if (product.isSelected() && product.getType().equals(tag.getProduct().getType())) {
                        selectedProducts++;
                    }
                }
            }
        }
        for (int i = 0; i < 4; i++) {
            if (reservationManager.getPlayers().get(i) != null) {
                if (productsLayoutByUserPosition.get(i) != null) {
                    LinearLayout productsLinearLayout = productsLayoutByUserPosition.get(i);
                    for (int q = 0; q < productsLinearLayout.getChildCount(); q++) {
                        View productView = productsLinearLayout.getChildAt(q);
                        if (((PlayerProductTag) productView.getTag()).getProduct().getType().equals(tag.getProduct().getType())) {
                            CheckBox checkBox1 = (CheckBox) productView.findViewById(R.id.checkBox);
                            // With two or more selected, only the rows already selected stay
                            // usable; below two, all of them are.
                            checkBox1.setEnabled(2 > selectedProducts || ((PlayerProductTag) productView.getTag()).getProduct().isSelected());
                            productView.setEnabled(2 > selectedProducts || ((PlayerProductTag) productView.getTag()).getProduct().isSelected());
                        }
                    }
                }
            }

        }
        setTotalPrice(false);
    }

    /**
     * Handles a tap on a discount row. Only one row per slot stays checked: the tapped one is
     * toggled and the others are unchecked. The slot's price and the total then follow, and a
     * tee-time fee row goes through its own lock or unlock path.
     */
    public void onSelectDiscount(View view) {
        PlayerDiscountTag discountTag = (PlayerDiscountTag) view.getTag();
        int position = discountTag.getPlayerPosition();
        // CDS_SALE and CDS picks are refused once none are left, before any row changes.
        if (discountTag.getGolferDiscount().getType() == CDS_SALE && totalCDSSale <= 0) {
            Toast.makeText(this, getString(R.string.no_cds_sale_fee), Toast.LENGTH_LONG).show();
            return;
        }
        if (discountTag.getGolferDiscount().getType() == CDS && totalCDS <= 0) {
            Toast.makeText(this, getString(R.string.no_cds_fee), Toast.LENGTH_LONG).show();
            return;
        }
        LinearLayout discountsLinearLayout = discountsLayoutByUserPosition.get(position);
        boolean discountSelected = false;
        for (int i = 0; i < discountsLinearLayout.getChildCount(); i++) {
            View discountChildView = discountsLinearLayout.getChildAt(i);
            CheckBox checkBox = (CheckBox) discountChildView.findViewById(R.id.checkBox);
            TextView descriptionTextView = (TextView) discountChildView.findViewById(R.id.descriptionTextView);
            TextView priceTextView = (TextView) discountChildView.findViewById(R.id.priceTextView);
            if (discountTag.getDiscountPosition() == i) {
                checkBox.setChecked(!checkBox.isChecked());
                discountSelected = checkBox.isChecked();
                descriptionTextView.setTypeface(discountSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                priceTextView.setTypeface(discountSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                // The checkbox keeps the discount type, so a later tap can tell that this checked
                // row was a tee-time fee.
                checkBox.setTag(discountTag.getGolferDiscount().getType());
            } else {
                // Unchecking another slot row that held a tee-time fee also gives that fee back.
                if (checkBox.isChecked() && checkBox.getTag() == DiscountType.TEETIME)
                    returnTeeTimeFee(null, position);
                descriptionTextView.setTypeface(Typeface.DEFAULT);
                priceTextView.setTypeface(Typeface.DEFAULT);
                checkBox.setChecked(false);
            }
        }

        // A tee-time fee is recorded on the TeeTimeFee's used fees, not as a selected discount, so
        // any selected discount of the slot is removed.
        if (discountTag.getGolferDiscount().getType() == TEETIME) {
            toggleTeeTimeFee(view);
            reservationManager.getSelectedDiscounts().remove(discountTag.getPlayerPosition());
        } else {
            // A selected discount gives its own price; a deselected one brings back the slot's
            // base price.
            double price = (discountSelected ? discountTag.getGolferDiscount().getPrice() : priceWithoutDiscountByUserPosition.get(position));
            PlayMate player = reservationManager.getPlayers().get(position);
            if (discountSelected) {
                reservationManager.getSelectedDiscounts().put(position, discountTag.getGolferDiscount());
            } else {
                reservationManager.getSelectedDiscounts().remove(position);
            }
            // A club card without a known price shows the progress bar and asks the server. The
            // callback records the price, the price id and the restrictions on the discount.
            if (discountTag.getGolferDiscount().getType() == DiscountType.CLUBCARD_NEW && price < 0) {
                showHidePrice(priceProgressBarByUserPosition.get(position), priceTextViewByUserPosition.get(position), false);
                new SetClubCardPriceTask(reservationManager) {
                    @Override
                    protected void onPostExecute(ClubCardPrice clubCardPrice) {
                        super.onPostExecute(clubCardPrice);
                        if (clubCardPrice != null) {

                            // When the card's price id is zero or below, the flight's price id is
                            // used.
                            discountTag.getGolferDiscount().setPriceId(clubCardPrice.getIdPrice() > 0 ? clubCardPrice.getIdPrice() : reservationManager.getFirstFlight().getIdPrice());
                            discountTag.getGolferDiscount().setPrice(clubCardPrice.getPrice());

                            Restrictions restrictions = new Restrictions();
                            restrictions.setIsForSale(clubCardPrice.getForSale());
                            restrictions.setIsForReservation(clubCardPrice.getForReservation());
                            discountTag.getGolferDiscount().setRestrictions(restrictions);

                            View discountView = discountsLinearLayout.getChildAt(discountTag.getDiscountPosition());
                            if (discountView != null) {
                                TextView priceTextView = (TextView) discountView.findViewById(R.id.priceTextView);
                                priceTextView.setVisibility(View.VISIBLE);
                                priceTextView.setText(StringHelper.formatPrice(PlayerReservationActivity_v2.this, clubCardPrice.getPrice(), currency));

                            }

                            // The comparison is by identity: the slot's price is updated only if
                            // this same discount is still the one selected, since the user may
                            // have changed it while the request ran.
                            if (discountTag.getGolferDiscount() == reservationManager.getSelectedDiscounts().get(position)) {

                                if (reservationManager.getPlayers().get(position) != null) {
                                    reservationManager.getPlayers().get(position).setPrice(clubCardPrice.getPrice());
                                }
                                priceTextViewByUserPosition.get(position).setText(StringHelper.formatPrice(PlayerReservationActivity_v2.this, clubCardPrice.getPrice(), currency));
                                showHidePrice(priceProgressBarByUserPosition.get(position), priceTextViewByUserPosition.get(position), true);
                                setTotalPrice(false);
                            }
                            else
                            {
                                setTotalPrice(false);
                            }
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (reservationManager.getPlayers().get(discountTag.getPlayerPosition()) != null ? reservationManager.getPlayers().get(discountTag.getPlayerPosition()).getId() : -1), discountTag.getGolferDiscount().getClubCardData().getIdCard());
                // The counts and total below are skipped here; the callback updates the total once
                // the price is known.
                return;
            }
            priceTextViewByUserPosition.get(discountTag.getPlayerPosition()).setText(StringHelper.formatPrice(this, price, currency));
            showHidePrice(priceProgressBarByUserPosition.get(position), priceTextViewByUserPosition.get(position), true);
            if (player != null)
                player.setPrice(price);

        }
        // Counts are rebuilt because the selection may have added or removed a CDS or CDS_SALE
        // discount.
        if (isCDSFlight()) {
            setCountCDSAndSaleCDS();
        }
        setTotalPrice(false);
    }


    /**
     * Passing false shows the progress bar and leaves the total text with an empty amount.
     */
    private void showHideTotalPrice(boolean show) {
        totalPriceProgressBar.setVisibility(show ? View.GONE : View.VISIBLE);
        if (!show) {
            totalPriceTextView.setText(Html.fromHtml(getString(R.string.total_price, "")));
        }
    }

    /**
     * Shows either the price or its progress bar, never both.
     */
    private void showHidePrice(ProgressBar pb, TextView tv, boolean show) {
        pb.setVisibility(show ? View.GONE : View.VISIBLE);
        tv.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the slot count, and when a golfer is logged in (id not -1), puts that golfer into slot
     * 0 with the flight price, unless that price is -1.
     */
    private void setPlayerData() {
        PlayMate player = new PlayMate();
        numberOfPlayers = reservationManager.getFirstFlight().getPlayerNumber();
        if (new UserManager(getApplicationContext()).getGolferId() != -1) {
            player.setId(new UserManager(getApplicationContext()).getGolferId());
            player.setLastName(new UserManager(getApplicationContext()).getLastName());
            player.setFirstName(new UserManager(getApplicationContext()).getFirstName());
            Double price = reservationManager.getFirstFlight().getPrice();
            if (price != -1)
                player.setPrice(price);
            reservationManager.getPlayers().put(0, player);

        }
    }

    /**
     * The tapped view's tag is the slot position, set on selectedPlayerLayout in
     * initSlotOnPosition. A serialized copy of the reservation goes to the finder, and
     * onActivityResult takes the picked player back from it.
     */
    public void openPlayerSearch(View view) {
        Intent openPlayerSearchActivityIntent = new Intent(this, PlayerFinderActivity.class);
        openPlayerSearchActivityIntent.putExtra(PlayerFinderFragment.PLAYER_POSITION_KEY, (Integer) view.getTag());
        Bundle b = new Bundle();
        b.putSerializable(ReservationManager.class.getCanonicalName(), reservationManager);
        openPlayerSearchActivityIntent.putExtras(b);
        startActivityForResult(openPlayerSearchActivityIntent, PLAYER_REQUEST);
    }

    /**
     * A slot that is being replaced or loaded again gives back the cashback it took, as recorded
     * on its cashback discount. For example, 300 of used cashback returns 300 to cashBackLeft.
     */
    private void returnCashBack(int playerPosition) {
        List<GameDiscount> availableDiscounts = reservationManager.getAvailableDiscounts().get(playerPosition);
        if (availableDiscounts != null) {
            for (GameDiscount discount : availableDiscounts) {
                if (discount != null && discount.getType() == DiscountType.CASHBACK) {
                    if (discount.getUsedCashBack() > 0) {
                        // The discount's own usedCashBack is not cleared here. Callers remove or
                        // reload the slot's discounts right after.
                        this.cashBackLeft += discount.getUsedCashBack();
                    }
                }
            }
        }
    }

    /**
     * Takes only the chosen player for that slot from the returned reservation and keeps the rest
     * of the local state.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLAYER_REQUEST) {
            if (resultCode == RESULT_OK) {

                int playerPosition = data.getIntExtra(PlayerFinderFragment.PLAYER_POSITION_KEY, -1);
                boolean wasGolferWithId = data.getBooleanExtra(PlayerFinderFragment.WAS_GOLFER_WITH_ID, false);
                ReservationManager updatedReservationManager = (ReservationManager) data.getSerializableExtra(ReservationManager.class.getCanonicalName());

                reservationManager.getPlayers().put(playerPosition, updatedReservationManager.getPlayers().get(playerPosition));
                // The slot's cashback goes back to the pool, and its discounts and products are
                // cleared, because they belonged to the player who left.
                returnCashBack(playerPosition);
                reservationManager.getAvailableDiscounts().remove(playerPosition);
                reservationManager.getSelectedDiscounts().remove(playerPosition);
                reservationManager.getProducts().remove(playerPosition);

                if (reservationManager.getTeeTimeFee() != null) {
                    if (reservationManager.getTeeTimeFee().isUsedTTFeeForPosition(playerPosition)) {
                        // A tee-time fee locked for the slot is unlocked on the server.
                        returnTeeTimeFee(null, playerPosition);
                    }
                }

                // When a golfer with an id was chosen, that golfer is removed from any other slot,
                // and that slot is cleared and rebuilt. Picking the golfer from slot 2 for slot 0
                // leaves slot 2 empty.
                if (wasGolferWithId)
                {

                    PlayMate moovedPlayer = reservationManager.getPlayers().get(playerPosition);

                    for ( int i = 0;i< 4;i++) {

                        PlayMate player = reservationManager.getPlayers().get(i);
                        if ( player != null && player.getId() != null && player.getId().intValue() == moovedPlayer.getId().intValue() && i != playerPosition )
                        {
                            reservationManager.getPlayers().remove(i);
                            reservationManager.getAvailableDiscounts().remove(i);
                            reservationManager.getSelectedDiscounts().remove(i);
                            reservationManager.getProducts().remove(i);
                            if (reservationManager.getTeeTimeFee()  != null) {
                                reservationManager.getTeeTimeFee().getUsedFees().remove(i);
                            }
                            initFreePlayersSlots(false,i);
                        }
                    }
                    // The total waits behind its progress bar with the next-step button disabled,
                    // until a price callback enables it again.
                    setTotalPrice(true);

                }
                else{
                    setTotalPrice(false);
                }
                // Reset before rebuilding, so the rebuilt slot sets it again if its player is
                // still not identified.
                allPlayersIdentified = true;

                initFreePlayersSlots(false,playerPosition);
                // Every filled slot's products are redrawn, because the per-type limit depends on
                // all slots.
                for (int i = 0;i< 4;i++) {
                    if ( reservationManager.getPlayers().get(i) != null)
                     setProductsViews(productsLayoutByUserPosition.get(i), reservationManager.getProducts().get(i), i);
                }

            }
        }
    }

    /**
     * Checks club card usage, refreshes the sales restrictions and, if they load without an
     * exception, opens the summary. A card with a required count must be selected on exactly that
     * many slots: a card requiring 2 used on one slot shows an error dialog and stops.
     */
    public void nextStepButtonClick(View view) {

        if (clubCards != null) {

            Map<Integer, Integer> totalClubCardUsage = new HashMap<>();
            Map<Integer, ClubCard> allClubCards = new HashMap<>();
            // All selected discounts.
            for (int i = 0; i < 4; i++) {
                GameDiscount tmpDisc = reservationManager.getSelectedDiscounts().get(i);

                // selected discount is a club card that requires a minimum usage count
                if (tmpDisc != null && tmpDisc.getType() == DiscountType.CLUBCARD_NEW) {
                    ClubCard card = tmpDisc.getClubCardData();
                    if (card.getRequiredCount() > 0) {
                        int alreadyUsed = 0;
                        if (totalClubCardUsage.containsKey(card.getIdCard())) {
                            alreadyUsed = totalClubCardUsage.get(card.getIdCard());
                        }
                        alreadyUsed++;
                        totalClubCardUsage.put(card.getIdCard(), alreadyUsed);
                        allClubCards.put(card.getIdCard(), card);
                    }
                }
            }

            Set<Integer> usedClubCardsIds = totalClubCardUsage.keySet();
            for (int id : usedClubCardsIds) {
                int totalUsage = totalClubCardUsage.get(id);
                // Equality is required, so using a card on more slots than required is refused as
                // well.
                if (totalUsage != allClubCards.get(id).getRequiredCount()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.bad_clubcard_usage);
                    builder.setPositiveButton(R.string.close, null);
                    builder.setMessage(getString(R.string.bad_clubcard_usage_text,
                            allClubCards.get(id).getName(), allClubCards.get(id).getRequiredCount()))
                            .setCancelable(true);
                    builder.show();
                    return;
                }
            }
        }

        // Restrictions are fetched again so the summary receives the current ones; on an
        // exception, the screen stays.
        SalesRestrictionsTask tsk = new SalesRestrictionsTask(this) {
            @Override
            protected void onPostExecute(Exception e) {
                super.onPostExecute(e);
                if (e == null) {
                    Intent nextStepIntent = new Intent(activity.get(), SummaryActivity.class);
                    reservationManager.setRestrictions(getRestrictions());

                    nextStep(nextStepIntent);

                }
            }
        };
        tsk.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reservationManager);
    }

    /**
     * The header shows when at least one of the four info texts is visible and hides otherwise.
     */
    private void hideShowHeader() {

        if (teeTimeFeeCountTextView.getVisibility() == View.GONE &&
                cdsSaleCountTextView.getVisibility() == View.GONE &&
                cdsCountTextView.getVisibility() == View.GONE &&
                restOfCashBackTextView.getVisibility() == View.GONE) {
            headerLayout.setVisibility(View.GONE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The reservation goes to the next screen serialized under the same key this screen reads in
     * onCreate.
     */
    private void nextStep(Intent nextStepIntent) {
        Bundle b = new Bundle();
        b.putSerializable(ReservationManager.class.getCanonicalName(), reservationManager);
        nextStepIntent.putExtras(b);
        startActivity(nextStepIntent);
    }

    /**
     * Called from onSelectDiscount after the row's checkbox was toggled, so its state is the one
     * wanted. Checked locks a fee, unchecked unlocks it. The row is disabled until the request
     * ends.
     */
    public void toggleTeeTimeFee(View view) {
        final CheckBox ttFeeCheckBox = (CheckBox) view.findViewById(R.id.checkBox);
        final TextView priceTextView = (TextView) view.findViewById(R.id.priceTextView);
        final TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
        setEnabledForFeeRow(view, false);

        PlayerDiscountTag dicountTag = (PlayerDiscountTag) view.getTag();
        final Integer position = dicountTag.getPlayerPosition();
        if (ttFeeCheckBox.isChecked()) {
            // A lock is tried only while fees are left. Otherwise the row is turned back and the
            // base price shown again.
            if (reservationManager.getTeeTimeFee().getAmountLeft() != 0) {
                new TeeTimeFeeLockTask(this) {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // All the slot's discount rows stay disabled while the lock request runs,
                        // so no other pick can start.
                        setEnabledDisabledAllDiscount(position, false);
                    }

                    @Override
                    protected void onPostExecute(Exception e) {
                        super.onPostExecute(e);
                        setEnabledDisabledAllDiscount(position, true);
                        setEnabledForFeeRow(view, true);
                        if (e == null) {
                            ttFeeCheckBox.setChecked(true);
                            priceTextViewByUserPosition.get(position).setText(priceTextView.getText());
                            // The lock is kept by slot, and the count left is taken from the
                            // server's answer, not worked out on the device.
                            reservationManager.getTeeTimeFee().getUsedFees().put(position, getTeeTimeFeeLock());
                            reservationManager.getTeeTimeFee().setAmountLeft(getTeeTimeFeeLock().getAlmoutLeft());
                            teeTimeFeeCountTextView.setText(Html.fromHtml(getString(R.string.number_of_teetime_fee_left, reservationManager.getTeeTimeFee().getAmountLeft())));
                            setTotalPrice(false);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reservationManager);
            } else {
                Toast.makeText(this, getString(R.string.no_teetime_fee), Toast.LENGTH_LONG).show();
                descriptionTextView.setTypeface(Typeface.DEFAULT);
                priceTextView.setTypeface(Typeface.DEFAULT);
                priceTextViewByUserPosition.get(position).setText(StringHelper.formatPrice(this, priceWithoutDiscountByUserPosition.get(dicountTag.getPlayerPosition()), reservationManager.getFirstFlight().getCurency()));
                ttFeeCheckBox.setChecked(false);
            }
        } else {
            returnTeeTimeFee(view, position);
            priceTextViewByUserPosition.get(position).setText(StringHelper.formatPrice(this, priceWithoutDiscountByUserPosition.get(dicountTag.getPlayerPosition()), reservationManager.getFirstFlight().getCurency()));
        }

    }

    /**
     * Unlocks the fee held by the slot. The view is null when the call does not come from a row.
     * On success the lock is removed, the count left rises by 1, and every tee-time fee row is
     * enabled again.
     */
    private void returnTeeTimeFee(final View view, final Integer position) {
        new TeeTimeFeeUnlockTask(this) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setEnabledDisabledAllDiscount(position, false);

            }

            @Override
            protected void onPostExecute(Exception e) {
                super.onPostExecute(e);
                if (view != null) {
                    setEnabledForFeeRow(view, true);
                }
                setEnabledDisabledAllDiscount(position, true);
                CheckBox fieCheckBox = null;
                if (view != null) {
                    fieCheckBox = (CheckBox) view.findViewById(R.id.checkBox);
                }
                if (e == null) {
                    if (fieCheckBox != null)
                        fieCheckBox.setChecked(false);
                    // Removal happens in this callback, which runs on the UI thread only after
                    // returnFees's loop over the used fees has finished.
                    reservationManager.getTeeTimeFee().getUsedFees().remove(position);
                    TeeTimeFee newFee = reservationManager.getTeeTimeFee();
                    newFee.setAmountLeft(reservationManager.getTeeTimeFee().getAmountLeft() + 1);
                    teeTimeFeeCountTextView.setText(Html.fromHtml(getString(R.string.number_of_teetime_fee_left, newFee.getAmountLeft())));
                    enableAllFees();
                    setTotalPrice(false);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (TeeTimeFeeLock) reservationManager.getTeeTimeFee().getUsedFees().get(position));

    }

    /**
     * The slot's discount layout has to be registered already, which setDiscountViews does.
     */
    private void setEnabledDisabledAllDiscount(int position, boolean value) {
        LinearLayout discountsLayout = discountsLayoutByUserPosition.get(position);
        for (int i = 0; i < discountsLayout.getChildCount(); i++) {
            View viewDiscount = discountsLayout.getChildAt(i);
            viewDiscount.setClickable(value);
            viewDiscount.findViewById(R.id.checkBox).setEnabled(value);
        }
    }

    private void enableAllFees() {
        for (View v : TTFeeRowByUserPosition.values()) {
            setEnabledForFeeRow(v, true);
        }
    }

    /**
     * Unlocks every fee still held; each unlock runs as its own task.
     */
    private void returnFees() {
        if (reservationManager.getTeeTimeFee() == null) {
            return;
        }
        if (reservationManager.getTeeTimeFee().getUsedFees().size() > 0) {
            for (Integer id : reservationManager.getTeeTimeFee().getUsedFees().keySet()) {
                returnTeeTimeFee(null, id);
            }
        }
    }

    /**
     * Turns a tee-time fee row, its checkbox and its price on or off together.
     */
    private void setEnabledForFeeRow(View view, boolean value) {
        final CheckBox ttFeeCheckBox = (CheckBox) view.findViewById(R.id.checkBox);
        final TextView priceTextView = (TextView) view.findViewById(R.id.priceTextView);
        view.setEnabled(value);
        ttFeeCheckBox.setEnabled(value);
        priceTextView.setEnabled(value);
    }


    @Override
    public void onBackPressed() {
        // Locked fees are given back before the screen closes, as the up button does.
        returnFees();
        super.onBackPressed();
    }

}
