/*
 * Screen shown after a failed card payment, offering to retry or to abandon the reservation.
 * Retrying returns to the card type screen with this screen's extras. Abandoning, by button, Up or
 * Back, goes to the course detail or to the drawer screen, chosen by the shared
 * AppController.wasFromDetail flag.
 */
package cz.seltevex.teetimebase.activity.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import cz.seltevex.teetimebase.AppController;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.activity.BaseFlurryActivity;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.activity.courses.DetailActivity;

public class PaymenFailActivity extends BaseFlurryActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_payment_failed);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
	        // app icon in action bar clicked; 
			cancelReservation(null);
	        break;
	    }
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// Back does not call super, so this screen is never simply popped; the user lands on the
		// screen chosen by cancelReservation.
		cancelReservation(null);
	}
	
	public void repeatPayement(View view){
		Intent intent = new Intent(PaymenFailActivity.this, CardTypeActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Forwards every extra received here, such as the serialized ReservationManager put by
		// PaymentActivity, so the card type screen can restart the payment.
		intent.putExtras(getIntent());
		startActivity(intent);		
	}
	
	public void cancelReservation(View view){
		// The static flag picks the target; CLEAR_TOP with SINGLE_TOP brings back an existing
		// instance and drops the screens above it.
		if(AppController.wasFromDetail){
			Intent intent = new Intent(PaymenFailActivity.this, DetailActivity.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else{
			Intent intent = new Intent(PaymenFailActivity.this, DrawerActivity.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	protected String getScreenName() {return "PaymenFailActivity";}
}
