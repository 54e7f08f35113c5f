/*
 * Runs the card payment for a reservation inside a WebView and routes to a result screen. onCreate
 * reads the ReservationManager from the intent. It then builds a gateway URL from the shop cart
 * id, total price, currency of the first flight, card type and an MD5 checksum, and loads it. The
 * WebViewClient watches every resource the page loads. On the first URL naming the fail or OK
 * page, it opens PaymenFailActivity or PaymentOKActivity with the ReservationManager and detaches
 * itself. The discard button in the custom action bar leaves for the reservation or drawer screen.
 */
package cz.seltevex.teetimebase.activity.reservation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.TeeTimeApplication;
import cz.seltevex.teetimebase.activity.BaseFlurryActivity;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.model.ReservationManager;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.util.StringHelper;

import java.net.URL;
import java.util.Locale;

public class PaymentActivity extends BaseFlurryActivity {
	
	private static final String TAG = "cz.seltevex.teetimebase.activity.PaymentActivity";
	private static final String BASE_URL = "https://www.golf-booking.example";
	/**
	 * Fallback template used when the app has no payment gateway of its own; its five format
	 * specifiers are filled in order by initWebView.
	 */
	private static final String PAYMENT_URL = BASE_URL + "/_MobileServicePage.aspx?idShopCart=%d&totalPrice=%f&currency=%s&brand=%s&checksum=%s";
	private static final String PAYMENT_OK_URL = "CrdOK.aspx";
	private static final String PAYMENT_FAIL_URL = "CrdNOK.aspx";
			
	private WebView webView;
	private String url;
	private ReservationManager reservationManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call precedes
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_payment);
		initActionBar();
		// Must be read before initWebView, which takes every payment value from it.
		reservationManager = (ReservationManager) getIntent().getSerializableExtra(
				"cz.seltevex.teetimebase.model.ReservationManager");
		
		initWebView();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
	        // app icon in action bar clicked; 
			Intent intent = new Intent(this, CardTypeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
	        break;
	    }
		return super.onOptionsItemSelected(item);
	}
	
	@SuppressLint("InflateParams")
	private void initActionBar(){
		// Inflate a "Done" custom action bar view to serve as the "Up" affordance.
		LayoutInflater inflater = (LayoutInflater) getSupportActionBar().getThemedContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View customActionBarView = inflater.inflate(
				R.layout.actionbar_custom_view_done_discard, null);
		customActionBarView.findViewById(R.id.actionbar_discard).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {						
						cancelReservation();
					}
		});
		
		// Show the custom action bar view and hide the normal Home icon and title.
		final ActionBar actionBar = getSupportActionBar();
		// The mask covers custom, home and title; only custom is set, so the home icon and title
		// are hidden.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME
						| ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
	}
	
	private void cancelReservation(){
		Intent intent;
		// Unlike the result screens, which read AppController.wasFromDetail, this choice comes
		// from the flag carried in the ReservationManager.
		if(reservationManager.getWasFromDetail()){
			intent = new Intent(this, CourseReservationActivity.class);
		}else{
			intent = new Intent(this, DrawerActivity.class);
		}
	    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.setWebChromeClient(new WebChromeClient() {
		     @Override
		     public void onProgressChanged(WebView view, int progress) {
		       // WebChromeClient reports 0 to 100, while the window progress bar takes 0 to 10000;
		       // for example 45 becomes 4500.
		       setSupportProgress(progress * 100);
		     }
		   });
		
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(PaymentActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoadResource(WebView view, String url) {
                try {
                	
                    // throws for a malformed URL, which is then only logged
                    new URL(url);
                    Intent intent = null;
                    
                    Log.i(TAG, url);
                    
                    // The fail page is tested first; a URL naming neither page leaves intent null
                    // and falls through to the default handling.
                    if(url.contains(PAYMENT_FAIL_URL)){
                    	intent = new Intent(PaymentActivity.this, PaymenFailActivity.class);                      
                    	intent.putExtra("cz.seltevex.teetimebase.model.ReservationManager", reservationManager);
                    }else if(url.contains(PAYMENT_OK_URL)){
                    	intent = new Intent(PaymentActivity.this, PaymentOKActivity.class);
                    	Bundle bundle = new Bundle();
            	        bundle.putSerializable("cz.seltevex.teetimebase.model.ReservationManager", reservationManager);
            	        intent.putExtras(bundle);
                    }
                    
                    if(intent != null) {
                    	startActivity(intent);
                    	// Detaching the client stops later resources of the same page from
                    	// launching the result screen again.
                    	webView.setWebViewClient(null);
                    }
                    else super.onLoadResource(view, url);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }		          
		});
		
		int idShopCart = reservationManager.getIdShopCart();
		double totalPrice = reservationManager.getTotalPrice();
		String currency = reservationManager.getFirstFlight().getCurency();
		// The checksum input joins the cart id, the shortened price and the currency; for cart 42,
		// price 1200.0 and currency EUR it hashes 421200EUR.
		String checksum = StringHelper.getMD5(idShopCart + prettyPrint(totalPrice) + currency);
		// Locale.US keeps a dot as the decimal separator, so %f writes 1200.000000 for that price
		// whatever the device locale.
		String url = String.format(Locale.US, getPaymentGatewayUrl(), idShopCart, totalPrice, currency, 
				reservationManager.getCardType().name(), checksum);
		webView.loadUrl(url);
	}

	/**
	 * Returns the app's own gateway template with {appId} replaced by the course id from
	 * SettingManager and {locale} by the device language code, such as cs. The result must keep
	 * the five format specifiers that initWebView fills.
	 */
	private String getPaymentGatewayUrl() {
	    App app = App.getInstance(this.getApplicationContext());
	    String paymentGateway = app.getPaymentGateway();
	    if (paymentGateway != null) {
            Locale current = Locale.getDefault();
            String iso3 = current.getLanguage();

            return paymentGateway
                    .replace("{appId}", String.valueOf(new SettingManager(TeeTimeApplication.getContext()).getCourseAppCourseId()))
                    .replace("{locale}", iso3);
        } else {
            return PAYMENT_URL;
        }
    }
	
	/**
	 * Drops the fraction only when the value is whole: 1200.0 gives 1200, while 1200.5 stays
	 * 1200.5.
	 */
	public static String prettyPrint(double d) {
	  int i = (int) d;
	  return d==i ? String.valueOf(i) : String.valueOf(d);
	}

	@Override
	protected String getScreenName() {return "PaymentActivity";}
}
