/*
 * Shows the final summary of a tee-time reservation held in a ReservationManager passed in through
 * the launching Intent, then sends it either as a booking or as a prepaid sale. onCreate reads the
 * manager, binds the views and calls initData, which fills the labels and then calls initButtons
 * to choose which action buttons appear. Both button handlers first pass through
 * salesRestrictionDialogDialogShown, which can stop them with a dialog about the terms or player
 * identification. A booking by a user who is not logged in goes through LoginActivity and resumes
 * in onActivityResult. Each path fills the shared manager and hands it on to the next screen as a
 * serialized extra.
 */
package cz.seltevex.teetimebase.activity.reservation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.seltevex.teetimebase.AppController;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.BaseFlurryActivity;
import cz.seltevex.teetimebase.activity.LoginActivity;
import cz.seltevex.teetimebase.asynch.ReservationTask;
import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.cds.GameDiscount;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.util.DateHelper;
import cz.seltevex.teetimebase.util.StringHelper;

import java.util.Date;
import java.util.TimeZone;

public class SummaryActivity extends BaseFlurryActivity {

    /**
     * Read from the launching Intent under the class's full name and changed in place by the send
     * paths before being serialized into the next screen's Intent.
     */
    private ReservationManager reservationManager;
    /**
     * Holds the free-text note that sendReservation copies into the manager; payButtonClicked does
     * not read it.
     */
    EditText noteEditText;
    CheckBox sendNotificationCheckBox;
    /**
     * Only checked by salesRestrictionDialogDialogShown, and only when the restrictions carry
     * terms.
     */
    CheckBox acceptTermsCheckBox;
    /**
     * Hidden by initData and shown again only when a selected discount has a club card payment
     * note.
     */
    TextView paymentInstructionText;
    ImageView paymentInstructionIcon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put this extra in, because the code below dereferences the manager
        // without a null check.
        reservationManager = (ReservationManager) getIntent().getSerializableExtra(ReservationManager.class.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The layout has to be set before any findViewById call, or every lookup below returns
        // null.
        setContentView(R.layout.activity_review);
        noteEditText = (EditText) findViewById(R.id.noteEditText);

        sendNotificationCheckBox = (CheckBox) findViewById(R.id.sendNotificationCheckBox);
        acceptTermsCheckBox = (CheckBox) findViewById(R.id.acceptTermsCheckBox);
        paymentInstructionText = (TextView) findViewById(R.id.paymentInstruction);
        paymentInstructionIcon = (ImageView) findViewById(R.id.paymentInstructionIco);
        LinearLayout termsWrap = (LinearLayout) findViewById(R.id.acceptTermsWrap);
        // The terms row appears only when restrictions exist and carry terms, which is the same
        // test salesRestrictionDialogDialogShown uses to require the checkbox.
        if(reservationManager.getRestrictions() != null && reservationManager.getRestrictions().getTerms() != null) {
            termsWrap.setVisibility(View.VISIBLE);

            TextView acceptTermsLabel = (TextView) findViewById(R.id.acceptTermsLabel);

            acceptTermsLabel.setClickable(true);
            acceptTermsLabel.setMovementMethod(LinkMovementMethod.getInstance());
            acceptTermsLabel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // The terms screen opens on the down event alone, so one tap launches it once
                    // rather than again on release.
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                        navigateTerms();
                    // Returning true means the label's own link handling never sees the touch, so
                    // this listener alone decides what a tap does.
                    return true; // consume touch event!
                }
            });
        } else {
            termsWrap.setVisibility(View.GONE);
        }

        initData();
    }

    private void navigateTerms () {
        // CLEAR_TOP with SINGLE_TOP reuses a running terms screen instead of stacking another
        // copy; the terms are passed as an HTML string along with the header title.
        Intent intent = new Intent(this, ReservationTermsAcitivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("html", reservationManager.getRestrictions().getTerms());
        intent.putExtra("title", getString(R.string.terms_header));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a login started from bookButtonClicked succeeds, the booking is sent right away; a
        // cancelled login leaves the summary open and unchanged.
        if (requestCode == LoginActivity.LOGIN_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                sendReservation();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation returns to the player screen with goBack, and the item is still passed on
        // to the superclass.
        if (item.getItemId() == android.R.id.home) {
            goBack();
        }
        return super.onOptionsItemSelected(item);
    }

    private void goBack() {
        // CLEAR_TOP brings back the running player screen and removes the screens above it, this
        // summary included.
        Intent intent = new Intent(this, PlayerReservationActivity_v2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void initData() {
        Date timeFrom = reservationManager.getFirstFlight().getTimeFrom();
        // Date and time are both formatted in UTC, so the flight time is shown as stored, whatever
        // the device's time zone.
        String date = DateHelper.dateFormat(timeFrom, getString(R.string.date_format_long), TimeZone.getTimeZone("UTC"));
        String time = DateHelper.dateFormat(timeFrom, "H:mm", TimeZone.getTimeZone("UTC"));


        // A simulator booking shows its duration in place of the player list. For example, a
        // second time 90 minutes after the first flight gives 5,400,000 ms, which divided by 1000
        // and then by 60 shows "90" followed by the minutes unit.
        if (reservationManager.isSimulator()) {
            findViewById(R.id.playersLinearLayout).setVisibility(View.GONE);
            findViewById(R.id.gameDurationLinearLayout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.gameDurationTextView)).setText(((reservationManager.getSecondDateTime().getTime() - reservationManager.getFirstFlight().getTimeFrom().getTime()) / 1000 / 60) + " " + getString(R.string.min));

        } else {
            findViewById(R.id.gameDurationLinearLayout).setVisibility(View.GONE);
        }

        TextView tvFirstFligth = (TextView) findViewById(R.id.firstNineTextView);

        TextView tvCourse = (TextView) findViewById(R.id.courseTextView);

        SettingManager settingManager = new SettingManager(getApplicationContext());
        // A course app hides the course row and the notification checkbox; in that case the
        // checkbox stays unchecked unless set elsewhere, and sendReservation reads whatever state
        // it has.
        if (settingManager.isCourseApp()) {
            findViewById(R.id.courseLinearLayout).setVisibility(View.GONE);
            sendNotificationCheckBox.setVisibility(View.GONE);
        } else {
            tvCourse.setText(reservationManager.getCourse().getName());
        }
        ((TextView) findViewById(R.id.dateTextView)).setText(date);

        String firstResourceName = "";
        tvFirstFligth.setText(String.format("%s, (%s)", reservationManager.getFirstResource().getName() ,time ));

        // The second setText replaces the one above. The resource name follows the time only when
        // the count of first resources is not 1; with exactly one, just the time, such as "9:30",
        // is shown.
        if (reservationManager.getNumberOfFirstResources() != 1)
            tvFirstFligth.setText(String.format("%s,  %s", time, reservationManager.getFirstResource().getName()));
        else
            tvFirstFligth.setText(time);

        // The second-nine row appears only when a second resource is set. Its name is added only
        // when there is not exactly one such resource; otherwise the text ends in the separator
        // and an empty name.
        if (reservationManager.getSecondResource() != null) {


            if (reservationManager.getNumberOfSecondResources() != 1)
                firstResourceName = reservationManager.getSecondResource().getName();

            ((TextView) findViewById(R.id.secondNineTextView)).setText(String.format("%s,  %s",DateHelper.dateFormat(reservationManager.getSecondDateTime(), "H:mm", TimeZone.getTimeZone("UTC")), firstResourceName));
        } else {
            findViewById(R.id.secondNineLinearLayout).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.playersCountTextView)).setText(String.valueOf(reservationManager.getFirstFlight().getNumberOfSelectedSlots()));
        ((TextView) findViewById(R.id.gameTypeTextView)).setText(reservationManager.isSimulator() ? getString(R.string.simulator) : reservationManager.getGameType());
        // A simulator shows the price-list text. Otherwise any total of 0 or more is formatted in
        // the first flight's currency, and a total of -1 or below shows "N/A".
        String price = reservationManager.isSimulator() ? getString(R.string.by_price_list) : reservationManager.getTotalPrice() > -1 ? StringHelper.formatPrice(this, reservationManager.getTotalPrice(), reservationManager.getFirstFlight().getCurency()) : "N/A";
        ((TextView) findViewById(R.id.priceTextView)).setText(price);

        paymentInstructionText.setVisibility(View.GONE);
        paymentInstructionIcon.setVisibility(View.GONE);

        // Reads the selected discounts at positions 0 to 3 and skips empty ones. Each discount
        // whose club card has a non-empty payment note overwrites the text, so the last such note
        // in the loop is the one shown.
        for(int index = 0; index < 4; index++) {
            GameDiscount gameDiscount = reservationManager.getSelectedDiscounts().get(index);
            if(gameDiscount != null) {
                if(gameDiscount.getClubCardData() != null) {
                    if(!TextUtils.isEmpty(gameDiscount.getClubCardData().getPaymentNote())) {
                        paymentInstructionText.setVisibility(View.VISIBLE);
                        paymentInstructionText.setText(gameDiscount.getClubCardData().getPaymentNote());
                        if(!TextUtils.isEmpty(gameDiscount.getClubCardData().getIcoUrl())) {
                            paymentInstructionIcon.setVisibility(View.VISIBLE);

                            // Picasso loads the icon URL in the background and puts the image into
                            // the view when it arrives.
                            Picasso.with(getApplicationContext())
                                    .load(gameDiscount.getClubCardData().getIcoUrl())
                                    .into(paymentInstructionIcon);
                        }
                    }

                }
            }
        }

        initButtons();
    }

    private void initButtons() {
        Button bookButton = (Button) findViewById(R.id.bookButton);
        Button payButton = (Button) findViewById(R.id.payButton);
        // A course app swaps in its own tinted background for the book button and a neutral
        // background for the pay button.
        if (new SettingManager(this).isCourseApp()) {
            bookButton.setBackgroundDrawable(App.getTintedButtonBackground(this));
            payButton.setBackgroundDrawable(App.getNeutralButtonBackground(this));
            payButton.setTextColor(App.getTintColor(this));
            bookButton.setTextColor(Color.WHITE);
        }
        // With restrictions, each button is hidden when its flag is off. With none, only paying is
        // offered and the tee-time fee message is shown.
        if (reservationManager.getRestrictions() != null) {
            if (!reservationManager.getIsForSale())
                payButton.setVisibility(View.GONE);
            if (!reservationManager.getIsForReservation())
                bookButton.setVisibility(View.GONE);
        } else {
            bookButton.setVisibility(View.GONE);
            findViewById(R.id.teeTimeFeeMessageTextView).setVisibility(View.VISIBLE);
        }
        // A zero total overrides the checks above: booking is shown again as "finish reservation"
        // and paying is hidden, so this step has to come after the restriction step.
        if (reservationManager.getTotalPrice() == 0) {
            bookButton.setText(getString(R.string.finish_reservation));
            payButton.setVisibility(View.GONE);
            bookButton.setVisibility(View.VISIBLE);
        }
        // Runs last, so the app-wide setting hides the pay button even when the steps above left
        // it visible.
        if(App.getInstance(getApplicationContext()).hidePaymentGate())
            payButton.setVisibility(View.GONE);


    }

    private void setUserData() {
        // Takes the stored user's email, so the user should be logged in by the time this runs or
        // the address may not be there.
        reservationManager.setEmail(new UserManager(getApplicationContext()).getEmail());
        // Copies the manager's flag into a static field on AppController, where it is shared
        // across the app.
        AppController.wasFromDetail = reservationManager.getWasFromDetail();
    }

    public void bookButtonClicked(View v){
        // A true result means a dialog is now showing, so the booking stops here.
        if (salesRestrictionDialogDialogShown(true)) return;

        if (new UserManager(getApplicationContext()).isUserLoged()) {
            sendReservation();
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            // A zero total gets its own login prompt.
            if (reservationManager.getTotalPrice() == 0)
                dialogBuilder.setMessage(getString(R.string.must_be_logged_zero_price));
            else
                dialogBuilder.setMessage(getString(R.string.must_be_logged));
            final SummaryActivity activity = this;
            dialogBuilder.setPositiveButton(getString(R.string.login), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    // The result comes back in onActivityResult under the same request code, which
                    // sends the booking there.
                    startActivityForResult(intent, LoginActivity.LOGIN_REQUEST);
                }
            });
            dialogBuilder.setNegativeButton(android.R.string.cancel, null);
            dialogBuilder.show();
        }
    }

    /**
     * Returns true when it has shown a dialog and the caller must stop. The terms check comes
     * first; the identification check follows and applies only when some player is not identified
     * and restrictions exist.
     */
    private boolean salesRestrictionDialogDialogShown(boolean isBooking) {

        // An unchecked terms box blocks both booking and paying whenever the restrictions carry
        // terms.
        if(reservationManager.getRestrictions() != null && reservationManager.getRestrictions().getTerms() != null && !acceptTermsCheckBox.isChecked()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(getString(R.string.terms_accept_required));
            dialogBuilder.setPositiveButton(getString(R.string.close), null);

            dialogBuilder.show();

            return true;
        }

        // A simulator always passes. Booking passes unless reception identification is required,
        // and paying passes unless sale identification is required; otherwise the dialog is shown.
        if (!reservationManager.areAllPlayersIdentified() && reservationManager.getRestrictions() != null) {
            // pro rezervace kde neni pozadovana identifikace hrace ani kdyz je to simulator
            if ((isBooking && !reservationManager.getRestrictions().getRequiredReceptionIdentification()) || reservationManager.isSimulator()) {
                return false;
            }
            // pro platby kde neni pozadovana identifikace hrace ani kdyz je to simulator
            else if ((!isBooking && !reservationManager.getRestrictions().getRequiredSaleIdentification()) || reservationManager.isSimulator()) {
                return false;
            } else {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                if (isBooking)
                    dialogBuilder.setMessage(getString(R.string.reception_payment_must_be_identified));
                else
                    dialogBuilder.setMessage(getString(R.string.card_payment_must_be_identified));
                // Choosing identification goes back to the player screen, where the players can be
                // identified.
                dialogBuilder.setPositiveButton(getString(R.string.identification), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        goBack();
                    }
                });
                dialogBuilder.setNegativeButton(android.R.string.cancel, null);
                dialogBuilder.show();
            }
            // Reached only after the dialog above has been shown, since both earlier branches have
            // already returned false.
            return true;
        }
        return false;
    };

    private void sendReservation() {
        setUserData();
        reservationManager.setNote(noteEditText.getText().toString());
        reservationManager.setSendNotification(sendNotificationCheckBox.isChecked());
        // A booking is marked as not prepaid, unlike the pay path, which sets this flag to true.
        reservationManager.setPrePaid(false);
        new ReservationTask(this) {

            @Override
            protected void onPostExecute(Exception e) {
                super.onPostExecute(e);
                // Only a null exception counts as success; on failure this handler does nothing
                // more than the superclass does.
                if (e == null) {
                    Intent intent = new Intent(getApplicationContext(), PaymentOKActivity.class);
                    intent.putExtra("is_reservation", true);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(ReservationManager.class.getName(), reservationManager);
                    intent.putExtras(bundle);

                    startActivity(intent);
                }
            };
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reservationManager);
    }

    public void payButtonClicked(View v){
        // The same checks as booking, but with identification measured against the sale rule.
        if (salesRestrictionDialogDialogShown(false)) return;

        setUserData();
        reservationManager.setPrePaid(true);

        // A logged-in user creates the reservation first and then goes to payment; anyone else is
        // sent to choose a card type and carries the manager along.
        if (new UserManager(getApplicationContext()).isUserLoged()) {
            reservationManager.setEmail(new UserManager(getApplicationContext()).getEmail());
            // MasterCard is set as the card type here, so no choice is asked of a logged-in user.
            reservationManager.setCardType(CardTypeActivity.CardType.MasterCard);
            final SummaryActivity context = this;
            new ReservationTask(this) {

                @Override
                protected void onPostExecute(Exception e) {
                    super.onPostExecute(e);
                    if (e == null) {
                        // The shop-cart id from the server response is stored in the manager
                        // before it is serialized for PaymentActivity.
                        reservationManager.setIdShopCart(getReservationResponseData().getIdShopCard());

                        Intent intent = new Intent(context, PaymentActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(ReservationManager.class.getName(), reservationManager);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                };
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reservationManager);
        } else {
            Intent intent = new Intent(this, CardTypeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(ReservationManager.class.getName(), reservationManager);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    protected String getScreenName() {
        return "SummaryActivity";
    }
}
