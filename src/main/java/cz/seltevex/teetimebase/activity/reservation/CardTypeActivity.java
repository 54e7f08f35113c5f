package cz.seltevex.teetimebase.activity.reservation;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.asynch.ReservationTask;
import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.miniapps.App;

/**
 * Collects the contact email and card type for a reservation, then sends it with ReservationTask.
 * The ReservationManager arrives serialized in the starting intent and is updated with the email,
 * card type and, after success, the returned shop-cart id. It is then passed on to
 * PaymentActivity. The card type starts as MasterCard and changes only through onItemClick, which
 * reads the enum that CardAdapter stores as each row's tag.
 */
public class CardTypeActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private EditText emailEditText;
    private ReservationManager reservationManager;
    private android.widget.Button payButton;
    /**
     * Default used when no row has been clicked; onItemClick overwrites it.
     */
    private CardType cardType = CardType.MasterCard;
    protected Drawable actionBarBackgroundDrawable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SettingManager(this);
        setContentView(R.layout.activity_card_type);
        // Read under the model class name; the same key is used when forwarding it to
        // PaymentActivity.
        reservationManager = (ReservationManager) getIntent().getSerializableExtra("cz.seltevex.teetimebase.model.ReservationManager");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setView();

        String[] types = {"Visa", "MasterCard", "Visa Electron", "Maestro"};
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home)
        {
            // Returns to an existing SummaryActivity instead of creating a new one, clearing
            // anything above it in the task.
            Intent intent = new Intent(this, SummaryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    private void setView() {
        emailEditText = (EditText) findViewById(R.id.emailEditText);
        payButton = (android.widget.Button) findViewById(R.id.payButton);
        UserManager userManager = new UserManager(getApplicationContext());
        // The field is prefilled only when a stored email exists; otherwise it stays empty for the
        // user to fill in.
        if (!TextUtils.isEmpty(userManager.getEmail())) {
            emailEditText.setText(userManager.getEmail());
        }
        // Course builds recolour the pay button with white text and a tinted background from App.
        if (new SettingManager(this).isCourseApp()) {
            payButton.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            App.getInstance(getApplicationContext());
            payButton.setBackgroundDrawable(App.getTintedButtonBackground(CardTypeActivity.this));
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Depends on the row view carrying a CardType tag, as CardAdapter.getView sets.
        cardType = (CardType)view.getTag();
    }

    public void payButtonClicked(View view) {
        // Only an empty field is rejected; any non-empty text, even spaces, is sent as the email.
        if (TextUtils.isEmpty(emailEditText.getText().toString()))
            emailEditText.setError(getString(R.string.error_empty_field));
        else
            preReservationAndShowURL();
    }

    /**
     * The order here does not match the adapter positions; CardAdapter maps each position to a
     * value explicitly.
     */
    public enum CardType
    {
        NONE, VISA, MasterCard, VisaElectron, Maestro
    }

    private void preReservationAndShowURL() {
        // Email and card type are written into the manager before the task starts, so the task
        // receives them with the manager.
        reservationManager.setEmail(emailEditText.getText().toString());
        reservationManager.setCardType(cardType);
        final CardTypeActivity context = this;
        new ReservationTask(this) {
            @Override
            protected void onPostExecute(Exception exception) {
                // The base handling runs first; on an exception this override does nothing more
                // and the user stays on this screen.
                super.onPostExecute(exception);
                if (exception == null) {
                    // The shop-cart id from the reservation response is stored so PaymentActivity
                    // receives it inside the forwarded manager.
                    reservationManager.setIdShopCart(getReservationResponseData().getIdShopCard());
                    Intent intent = new Intent(context, PaymentActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("cz.seltevex.teetimebase.model.ReservationManager", reservationManager);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reservationManager);
    }

    public class CardAdapter extends ArrayAdapter<String> {
        public CardAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        /**
         * The row view is cast to CheckedTextView, so the row layout given to the constructor must
         * be one.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            CheckedTextView tv = ((CheckedTextView) v);
            tv.setText(getItem(position));
            // Positions 0, 1 and 2 map to Visa, MasterCard and Visa Electron, and every later
            // position maps to Maestro. For example, position 2 gets the visa_electron icon and
            // the VisaElectron tag.
            if (position == 0) {
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.visa, 0, 0, 0);
                tv.setTag(CardType.VISA);
            }
            else if (position == 1) {
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mastercard, 0, 0, 0);
                tv.setTag(CardType.MasterCard);
            }
            else if (position == 2) {
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.visa_electron, 0, 0, 0);
                tv.setTag(CardType.VisaElectron);
            }
            else {
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.maestro, 0, 0, 0);
                tv.setTag(CardType.Maestro);
            }

            return tv;
        }
    }

}
