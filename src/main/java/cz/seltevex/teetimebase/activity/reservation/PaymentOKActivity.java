/*
 * Confirmation screen after a successful payment or reservation. onCreate reads the
 * ReservationManager from the intent and adjusts the message and buttons. For a course app it
 * hides the promotional views; otherwise loadBanner shows a promotion that depends on the current
 * year. Public handlers taking a View, plus this class as click listener, finish the flow toward
 * the course detail or the drawer's welcome page. They also open the drawer's reservation list,
 * open offer pages in a browser, or prefill a calendar event from the reservation's flights,
 * resources and players.
 */
package cz.seltevex.teetimebase.activity.reservation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.seltevex.teetimebase.AppController;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.BaseFlurryActivity;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.activity.courses.DetailActivity;
import cz.seltevex.teetimebase.model.DrawerMenu;
import cz.seltevex.teetimebase.model.PlayMate;
import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.util.DateHelper;

import java.util.Calendar;

public class PaymentOKActivity extends BaseFlurryActivity implements View.OnClickListener{
		
	/**
	 * Boolean extra; when true the heading shows the reservation-successful text instead of the
	 * layout's default.
	 */
	public static final String IS_RESERVATION_EXTRA = "is_reservation";
	private static final String BANNER_URL = "https://m.golf-booking.example/_img/backs/banner-packages.png";
	private static final String SPECIAL_OFFER_URL = "https://m.golf-booking.example/BannerRedirect.aspx";
			
	ImageView bannerView;
	FrameLayout specialOfferLayout;
	TextView xmasButton;
	Button finishButton;
	private ReservationManager reservationManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_payment_ok);
		bannerView = (ImageView)findViewById(R.id.specialOfferImageView);
		reservationManager = (ReservationManager) getIntent()
				.getSerializableExtra("cz.seltevex.teetimebase.model.ReservationManager");
		
		specialOfferLayout = (FrameLayout) findViewById(R.id.specialOfferLayout);
		xmasButton = (TextView) findViewById(R.id.christmasButton);
		finishButton = (Button) findViewById(R.id.finishButton);
        if (getIntent().getBooleanExtra(IS_RESERVATION_EXTRA, false)) {
        	((TextView) findViewById(R.id.reservationOKTextView)).setText(getString(R.string.reservation_was_successful));
        }
        
		UserManager userManager = new UserManager(getApplicationContext());
		// My reservations is reachable only for a logged-in user, so the button is hidden
		// otherwise.
		if(!userManager.isUserLoged()){
			findViewById(R.id.myReservationsButton).setVisibility(View.GONE);
		}
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (new SettingManager(getApplicationContext()).isCourseApp()) {
	        specialOfferLayout.setVisibility(View.GONE);
	        xmasButton.setVisibility(View.GONE);

            App app = App.getInstance(getApplicationContext());
	        // Course apps get the finish button tinted by the App configuration instead of any
	        // promotion.
	        finishButton.setBackgroundDrawable(app.getTintedButtonBackground(this));

        } else {
        	loadBanner();
        }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
	        // app icon in action bar clicked; 
			endReservation();
	        break;
	    }
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		// Only the text button registered in loadBanner is handled; other views passed here do
		// nothing.
		if(view.getId()==R.id.christmasButton){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.golf-booking.example/ActionOffers.aspx?type=packages&hb=1&show=1"));
			startActivity(browserIntent);
		}		
	}
	
	private void loadBanner(){
		Calendar calendar = Calendar.getInstance();
		// Before the cutoff year, the text button replaces the image offer. From then on the
		// button is hidden and the banner image is fetched with Picasso into bannerView.
		if(calendar.get(Calendar.YEAR)<2018){
			if(xmasButton!=null){
				xmasButton.setVisibility(View.VISIBLE);
				specialOfferLayout.setVisibility(View.GONE);
				xmasButton.setOnClickListener(this);
			}						
		}else{
			if(xmasButton!=null){
				xmasButton.setVisibility(View.GONE);
			}
			if(URLUtil.isValidUrl(BANNER_URL)) {
				Picasso.with(getApplicationContext()).load(BANNER_URL)
				.into(bannerView);
			}
		}
	}
	
	/**
	 * Finish button handler; ends the flow the same way as Up and Back.
	 */
	public void okClick(View view){
		endReservation();
	}
	
	public void endReservation(){
		
		// The static AppController.wasFromDetail flag chooses the target; only the drawer route
		// asks for the welcome fragment.
		if(AppController.wasFromDetail){
			Intent intent = new Intent(PaymentOKActivity.this, DetailActivity.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else{
			Intent intent = new Intent(PaymentOKActivity.this, DrawerActivity.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    intent.putExtra(DrawerActivity.INIT_FRAGMENT_TYPE_EXTRA, DrawerMenu.TYPE.WELCOME.getValue());
			startActivity(intent);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back skips super, so the screen is left only through endReservation.
		endReservation();
	}
	
	public void bannerClicked(View view){
	   Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse(SPECIAL_OFFER_URL));
		startActivity(browserIntent);
	}
	
	public void myReservationsClicked(View view) {
		Intent intent = new Intent(PaymentOKActivity.this, DrawerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// CLEAR_TOP with SINGLE_TOP reuses an existing drawer instance and removes the screens
		// above it, and the extra asks it to open the reservations page.
		intent.putExtra(DrawerActivity.INIT_FRAGMENT_TYPE_EXTRA, DrawerMenu.TYPE.MY_RESERVATION.getValue());
		startActivity(intent);
	}
	
	public void addToCalendarClick(View view){
		Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        // Reservation times are converted from UTC to local time before being passed to the
        // calendar as epoch milliseconds.
        long beginTime = DateHelper.UTCOtoLocalTime(reservationManager.getFirstFlight().getTimeFrom().getTime()).getTime(); 
        intent.putExtra("beginTime", beginTime);
        intent.putExtra("allDay", false);
        
        int countHours = 5;
        // Game type 9 books 3 hours and any other 5; 3 hours adds 3*60*60*1000 = 10,800,000 ms to
        // the start time.
        if(reservationManager.getGameType().equals("9")) countHours = 3;
        
        String fourBalls = "";
        // With a second resource, the end time is counted from the second start, and the
        // description gains a second start line with its time and resource name.
        if(reservationManager.getSecondResource()!=null){
        	intent.putExtra("endTime", DateHelper.UTCOtoLocalTime(
    				reservationManager.getSecondDateTime().getTime()).getTime()+countHours*60*60*1000);
        	fourBalls = "\n-" + DateHelper.dateFormat(DateHelper.UTCOtoLocalTime(
        			reservationManager.getSecondDateTime().getTime()), "H:mm") + 
					" start " + reservationManager.getSecondResource().getName();
        }else{
        	intent.putExtra("endTime", DateHelper.UTCOtoLocalTime(
	        		reservationManager.getFirstFlight().getTimeFrom().getTime()).getTime()+countHours*60*60*1000);
        }
        intent.putExtra("title", reservationManager.getCourse().getName()+" - "
        		+ reservationManager.getFirstResource().getName());
        
        String startTime = DateHelper.dateFormat(DateHelper.UTCOtoLocalTime(
        		reservationManager.getFirstFlight().getTimeFrom().getTime()), "H:mm");
        String description = "Starty:\n-" + startTime + 
        		" start " + reservationManager.getFirstResource().getName() + fourBalls+"\n\n";
        
        String players = "Hráči:";
        // Players are listed in the iteration order of the map returned by getPlayers.
        for(PlayMate mate : reservationManager.getPlayers().values()){
        	players += "\n- " + mate.getFirstName() + " " + mate.getSecondName();
        }
        description += players;
        
        intent.putExtra("description", description);
        
        startActivity(intent);
	}

	@Override
	protected String getScreenName() {return "PaymentOKActivity";}
}
