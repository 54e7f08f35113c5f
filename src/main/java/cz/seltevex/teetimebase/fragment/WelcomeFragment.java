/*
 * Runs the app's home screen. It shows a self-checkin button, tournament and tee-time buttons, a
 * rotating sponsor logo and banner, and notification and cashback badges in the options menu.
 * onActivityCreated wires the clicks, loads the banner and sponsor lists from settings, starts two
 * timers, refreshes the login, fetches the unread count and seeds the state tables. A 5-second
 * timer cycles the logo and banner on the UI thread. A 30-second timer asks the server for
 * self-checkin info and redraws the button from it. onPause cancels both timers and stops location
 * updates, and onResume starts them again.
 */
package cz.seltevex.teetimebase.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.TeeTimeApplication;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.activity.RegistrationActivity;
import cz.seltevex.teetimebase.activity.reservation.ReservationDetailActivity;
import cz.seltevex.teetimebase.asynch.GetSelfCheckinInfoTask;
import cz.seltevex.teetimebase.asynch.InitStatesRegionsTask;
import cz.seltevex.teetimebase.asynch.LoginAndInitPlayMatesTask;
import cz.seltevex.teetimebase.asynch.MakeSelfCheckinTask;
import cz.seltevex.teetimebase.asynch.task.OperationResult;
import cz.seltevex.teetimebase.asynch.task.ServiceEventsListener;
import cz.seltevex.teetimebase.datasource.StateDataSource;
import cz.seltevex.teetimebase.fragment.teeTimeStore.CashBackOverviewFragment;
import cz.seltevex.teetimebase.fragment.teeTimeStore.StoreOffersDialog;
import cz.seltevex.teetimebase.model.Banner;
import cz.seltevex.teetimebase.model.DrawerMenu;
import cz.seltevex.teetimebase.model.DrawerMenuItem;
import cz.seltevex.teetimebase.model.GpsCoords;
import cz.seltevex.teetimebase.model.SelfCheckin;
import cz.seltevex.teetimebase.model.SelfCheckinResult;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.cashback.CashBack;
import cz.seltevex.teetimebase.push.TTCloudPrefs;
import cz.seltevex.teetimebase.util.DateHelper;
import cz.seltevex.teetimebase.util.LocationHelper;
import cz.seltevex.teetimebase.util.Network;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxyAsynch;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

/**
 * The host activity must implement OnDrawerListener, which onAttach enforces. Because the instance
 * is retained, fields such as selfCheckin and the timers outlive activity recreation, while the
 * view fields are rebound in onCreateView.
 */
public class WelcomeFragment extends Fragment implements View.OnClickListener {

	protected ViewGroup welcomeView;
	protected TextView devView;
	protected Button tryConnectAgainButton;
	protected ImageView sponsorsLogoImageView;
	protected View noConnectionView;
	private Button selfCheckinButton, tournamentButton, bookTeeTimeButton;
	private ImageView bannerImageView;
	/**
	 * Set in onAttach; used to open the drawer and to select the login and tournament menu items.
	 */
	private OnDrawerListener drawerListener;
    private Context applicationContext;
	/**
	 * Badge inside the cashback action view. It stays null until onCreateOptionsMenu runs and is
	 * replaced on every menu rebuild.
	 */
	private View cashBackIndicatorView;
	/**
	 * Last self-checkin state drawn on the button. Only setupSelfCheckinButton writes it, and the
	 * click handler decides from it.
	 */
	private SelfCheckin selfCheckin;
	/**
	 * Null means stopped. The start method creates a timer only when this is null, so calls from
	 * both onActivityCreated and onResume still leave a single timer.
	 */
	private Timer selfCheckinTimer;
	private LocationHelper locationHelper;
	/**
	 * Written by the unread-count callback and read when the menu is rebuilt, so zero hides the
	 * badge until the server answers.
	 */
	private int notificationBadgeCount = 0;
	private List<Banner> sponsors;
	private List<Banner> banners;
	private Timer sponsorsLogoTimer;

	/**
	 * Both indexes start at -1 so the first rotation tick increments them to 0. bannerIndex also
	 * tells the click handler which banner is currently shown.
	 */
	private int sponsorsLogoIndex;
	private int bannerIndex;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes, so onCreate runs once, but
		// onCreateView runs again for each new activity.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		// Window.setStatusBarColor exists only from API 21. The translucent flag must be cleared
		// for the colour to show.
		if (Build.VERSION.SDK_INT >= 21) {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark));
		}
		locationHelper = LocationHelper.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_welcome, container, false);
		selfCheckinButton = (Button) view.findViewById(R.id.selfCheckbutton);
		tournamentButton = (Button) view.findViewById(R.id.tournamentButton);
		bannerImageView = (ImageView) view.findViewById(R.id.bannerImageView);
		bookTeeTimeButton = (Button) view.findViewById(R.id.bookTeeTimeButton);
		welcomeView = (ViewGroup) view.findViewById(R.id.welcomeLayout);
		sponsorsLogoImageView = (ImageView) view.findViewById(R.id.sponsorsLogoImageView);
		devView = (TextView) view.findViewById(R.id.devEnvironmentView);

		// Recolours the icons drawn beside each button's text.
		tintViewDrawable(bookTeeTimeButton, R.color.md_grey_200);
		tintViewDrawable(tournamentButton, R.color.md_grey_200);
		tintViewDrawable(selfCheckinButton, R.color.md_grey_200);

		SettingManager sm = new SettingManager(getContext());
		// The dev-environment label is visible only when the settings report dev mode.
		devView.setVisibility(sm.getIsDevMode() ? View.VISIBLE : View.GONE);
		
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Fails fast at attach time rather than with a cast error later, when the drawer callbacks
		// are first used.
		if (!(activity instanceof OnDrawerListener)) {
			throw new ClassCastException(activity.toString() + " must implemenet MyListFragment.OnItemSelectedListener");
		}
		this.drawerListener = (OnDrawerListener) activity;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		if (getActivity() != null && getActivity() instanceof DrawerActivity) {
			((DrawerActivity) getActivity()).invalidateMenu(false);
		}

		getActivity().setTitle("");

        applicationContext = getActivity().getApplicationContext();

		boolean isLoged = new UserManager(getActivity()).isUserLoged();

		if (isLoged) {
			boolean isMember = new UserManager(getActivity()).isMemberOfAnyAssociation();
		}

		if (selfCheckinButton != null) {
			selfCheckinButton.setOnClickListener(this);
		}
		if (tournamentButton != null) {
			tournamentButton.setOnClickListener(this);
		}
		if (bannerImageView != null) {
			bannerImageView.setOnClickListener(this);
		}
		if (bookTeeTimeButton != null) {
			bookTeeTimeButton.setOnClickListener(this);
		}

		// Html.fromHtml lets markup inside the string resource render on the button.
		bookTeeTimeButton.setText(Html.fromHtml(getString(R.string.book_tee_time)));
		SettingManager sm = new SettingManager(getContext());
		// With no stored configuration, banners and sponsors stay null and the rotation runnable
		// skips both images.
		if(sm.getSettingsConfiguration()!=null) {
			banners = sm.getSettingsConfiguration().getHomeBanners();
			sponsors = sm.getSettingsConfiguration().getHomeSponsors();
		}

		// Draws the retained selfCheckin first. On first creation that is null, so the button is
		// invisible until the timer's first answer.
		startSelfCheckinInfo();
		startSponsorsLogoTimer();
		refreshUserAndSetCashBack();
		updateNotificationAlertCount();

		// The general mode's start fills the empty state and region tables, as the course app's
		// welcome screen does; the guide, reservation and playing HCP screens list them.
		StateDataSource stateDataSource = new StateDataSource(getActivity());
		// The data source is opened only for this emptiness check and closed before the task
		// starts.
		stateDataSource.open();
		boolean noStates = stateDataSource.getStates("reservation").isEmpty();
		stateDataSource.close();
		if (noStates && Network.isNetworkAvailable(applicationContext)) {
			new InitStatesRegionsTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Redraws the button from the current state, then starts polling, whose first run is
	 * immediate.
	 */
	private void startSelfCheckinInfo() {
		setupSelfCheckinButton(selfCheckin);
		startSelfCheckinTimer();
	}

	/**
	 * Chooses one of four button states. No check-in or an unavailable one hides it. Outside the
	 * time window it shows the minutes remaining. Without location permission it shows the GPS
	 * text. Too far away, it shows the missing distance. Only when time and GPS are both fine does
	 * it turn blue with the active text.
	 */
	private void setupSelfCheckinButton(SelfCheckin availableSelfCheckin) {
		selfCheckin = availableSelfCheckin;

		if (selfCheckinButton == null) {
			return;
		}
		// Grey is the default background; only the fully ready branch replaces it with blue.
		Drawable drawableCaption = ContextCompat.getDrawable(getContext(), R.drawable.button_grey_home);
		if (availableSelfCheckin != null && availableSelfCheckin.isAvailable()) {
			if (!availableSelfCheckin.isTimeOk()) {
				selfCheckinButton.setVisibility(View.VISIBLE);
				selfCheckinButton.setText(String.format(getString(R.string.self_checkin_inactive), availableSelfCheckin.minutesTillSelfCheckStart()));
			} else if (availableSelfCheckin.isTimeOk() && !availableSelfCheckin.isGpsOK()) {
				if (!locationHelper.isGranted(getActivity())) {
					selfCheckinButton.setVisibility(View.VISIBLE);
					selfCheckinButton.setText(getString(R.string.self_checkin_inactive_gps_disabled));
				} else {
					selfCheckinButton.setVisibility(View.VISIBLE);
					// Distances over 100 are shown in km with one decimal, so 1340 becomes "1.3
					// km". Smaller ones are shown whole in meters, so 80 becomes "80" plus the
					// meters string, and exactly 100 still shows as meters.
					if (availableSelfCheckin.requiredAdditionalDistance() > 100) {
						selfCheckinButton.setText(String.format(getString(R.string.self_checkin_inactive_distance), new DecimalFormat("0.0").format(availableSelfCheckin.requiredAdditionalDistance()/1000.0), "km"));
					} else {
						selfCheckinButton.setText(String.format(getString(R.string.self_checkin_inactive_distance), new DecimalFormat("0").format(availableSelfCheckin.requiredAdditionalDistance()), getString(R.string.meters)));
					}
				}
			} else {
				drawableCaption = ContextCompat.getDrawable(getContext(), R.drawable.button_blue_home);
				selfCheckinButton.setVisibility(View.VISIBLE);
				selfCheckinButton.setText(R.string.self_checkin_active);
			}
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			selfCheckinButton.setVisibility(View.INVISIBLE);
		}

		// Applies the background chosen above on every path, including the hidden one.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			selfCheckinButton.setBackgroundDrawable(drawableCaption);
		} else {
			selfCheckinButton.setBackground(drawableCaption);
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.weclome, menu);
		MenuItem notificationItem = menu.findItem(R.id.menu_notifications);
		View menuActionView = MenuItemCompat.getActionView(notificationItem);

		//nastaveni zobrazeni poctu neprectenych notifikaci
		TextView unreadCountTextView = (TextView) menuActionView.findViewById(R.id.badgeTextView);
		// A zero count hides the badge, and any other value is shown as its number.
		unreadCountTextView.setVisibility(notificationBadgeCount == 0 ? View.GONE : View.VISIBLE);
		unreadCountTextView.setText(String.valueOf(notificationBadgeCount));

		// A custom action view takes the click itself, so onOptionsItemSelected is not reached
		// from it and each badge needs its own listener.
		menuActionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNotificationDialog();
			}
		});

		MenuItem cashBackItem = menu.findItem(R.id.menu_cashback);
		View cashBackActionView = MenuItemCompat.getActionView(cashBackItem);
		cashBackIndicatorView = cashBackActionView.findViewById(R.id.badgeTextView);
		cashBackActionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openCashBackDialog();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Also handles the cashback item when it is chosen as a plain menu item, and opens the
		// store offers dialog.
		if(item.getItemId() == R.id.menu_cashback) {
			openCashBackDialog();
		} else if(item.getItemId() == R.id.menu_store_offers) {
			StoreOffersDialog sod = new StoreOffersDialog();
			sod.show(getChildFragmentManager(), "StoreOffersFragment");
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The child fragment manager ties the dialog's lifetime to this fragment.
	 */
	private void openNotificationDialog() {
		LastNotificationsDialog lastNotificationsDialog = new LastNotificationsDialog();
		lastNotificationsDialog.show(getChildFragmentManager(), "Messages");
	}

	private void openCashBackDialog() {
		CashBackOverviewFragment fragment = new CashBackOverviewFragment();
		fragment.show(getChildFragmentManager(), "CashbackFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		startSponsorsLogoTimer();
		startSelfCheckinTimer();
	}

	@Override
	public void onPause() {
		stopSponsorsLogoTimer();
		stopSelfCheckinTimer();
		// Location updates end while the screen is hidden. The self-checkin callback starts them
		// again only when a check-in is available.
		locationHelper.stop();
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 is treated as the login result, and only RESULT_OK shows the toast and
		// rebuilds the drawer menu.
		if (requestCode == 0) { // login
			if (resultCode == Activity.RESULT_OK) {

				Toast.makeText(getActivity(), R.string.you_are_logged_in, Toast.LENGTH_LONG).show();
				if (getActivity() instanceof DrawerActivity) {
					((DrawerActivity) getActivity()).invalidateMenu(true);
				}
			}
		}
	}

	/**
	 * Throttles the re-login through the static lastRefesh shared with the task. toMinutes
	 * truncates, so a gap of 10 min 59 s gives 10, which is not over 10, and the refresh is
	 * skipped. A gap of 11 min runs it, and so does a null lastRefesh.
	 */
	private void refreshUserAndSetCashBack () {
		UserManager userManager = new UserManager(getActivity().getApplicationContext());
		if (userManager.isUserLoged()) {
			Date now = new Date();
			if(LoginAndInitPlayMatesTask.lastRefesh == null || TimeUnit.MILLISECONDS.toMinutes(now.getTime() - LoginAndInitPlayMatesTask.lastRefesh.getTime()) > 10){
				LoginAndInitPlayMatesTask loginAndInitPlayMatesTask = new LoginAndInitPlayMatesTask(getActivity(), userManager.getUserName(), userManager.getPassword()) {
					@Override
					protected void onPostExecute(Exception ex) {
						super.onPostExecute(ex);
						// The task can finish after the fragment has detached, so the activity is
						// checked before the menu and badge are touched.
						if (getActivity() != null && getActivity() instanceof DrawerActivity) {
							((DrawerActivity) getActivity()).invalidateMenu(true);
							updateCashBackIndicator();
						}
					}
				};

				loginAndInitPlayMatesTask.setWithDialog(false);
				loginAndInitPlayMatesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Asks for the unread push count of this device's push id. A null result leaves the current
	 * badge count unchanged.
	 */
	private void updateNotificationAlertCount() {
		TTCloudPrefs mobilePush = new TTCloudPrefs(getContext());
		final TeeTimeRestClientProxyAsynch restClientProxyAsynch = new TeeTimeRestClientProxyAsynch();
		restClientProxyAsynch.getPushNotificationUnreadCountAsynch(new ServiceEventsListener() {
			@Override
			public void Completed(OperationResult result)
			{
				if (result.Result != null) {
					notificationBadgeCount = (Integer) result.Result;
					// Rebuilding the menu re-runs onCreateOptionsMenu, which redraws the badge
					// from notificationBadgeCount.
					if (getActivity() != null) getActivity().supportInvalidateOptionsMenu();
				}
			}
			@Override
			public void Starting()
			{

			}
		}
				,mobilePush.getPushId()
		);

	}

	/**
	 * The badge is hidden only when a cashback is known and its amount is zero or less. An amount
	 * of 0 hides it, while 12.5 or a null cashback shows it.
	 */
	private void updateCashBackIndicator() {
		final UserManager userManager = new UserManager(TeeTimeApplication.getContext());
		CashBack cashBack = userManager.getCashBack();
		if (cashBackIndicatorView != null) {
			cashBackIndicatorView.setVisibility((cashBack != null && (cashBack.getAmount() <= 0.0)) ? View.GONE : View.VISIBLE);
		}
		if (cashBack != null) {
			Log.e("INDICATOR", "Hodnota: " + cashBack.getAmount());
		}
	}

	/**
	 * SRC_ATOP recolours only the opaque pixels. Any of the four compound slots (left, top, right,
	 * bottom) may be null and is skipped.
	 */
	private void tintViewDrawable(Button view, int colorResource) {
		if (view != null) {
			Drawable[] compound = view.getCompoundDrawables();
			if (compound != null)
				for (Drawable d : compound)
					if (d != null)
						d.setColorFilter(getResources().getColor(colorResource), PorterDuff.Mode.SRC_ATOP);
		}
	}

	public void register(View view) {
		Intent i = new Intent(getActivity(), RegistrationActivity.class);

		startActivity(i);
	}

	/**
	 * Proceeds only when Network.isNetworkAvailableToast returns true, then switches the drawer to
	 * the reservation section.
	 */
	public void bookTeeTime(View view) {

		if (Network.isNetworkAvailableToast(getActivity())) {
			if(getActivity() instanceof DrawerActivity) {
				((DrawerActivity) getActivity()).selectItem(DrawerMenu.TYPE.RESERVATION);
			}
		}
	}

	public void login(View view) {

		doLoginOrGoToAccount();
	}

	/**
	 * A logged-in user gets the drawer opened. Otherwise the drawer's login item is selected as if
	 * tapped. Nothing happens without network.
	 */
	private void doLoginOrGoToAccount() {
		if (Network.isNetworkAvailableToast(getActivity())) {

			boolean isLoged = new UserManager(getActivity().getApplicationContext()).isUserLoged();

			if (isLoged) {
				drawerListener.openDrawer();
			} else {

				DrawerMenu drawerMenu = drawerListener.getDrawerMenu();
				DrawerMenuItem drawerMenuItem = drawerMenu.getLoginMenuItem();
				drawerListener.onDrawerItemSelected(drawerMenuItem);

			}

		}
	}

	/**
	 * Navigates by selecting the drawer's tournaments item, so the drawer controls the screen
	 * change.
	 */
	public void goToTournamentList(View view) {

		DrawerMenu drawerMenu = drawerListener.getDrawerMenu();

		DrawerMenuItem drawerMenuItem = drawerMenu.getItemByType(DrawerMenu.TYPE.TOURNAMENTS);
		drawerListener.onDrawerItemSelected(drawerMenuItem);

	}

	private void openTeeTimeStoreWeb() {
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example"));
		startActivity(webIntent);
	}

	/**
	 * Dispatches by view id. Banner clicks are handled inline because they depend on the banner
	 * currently shown.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tournamentButton) {
			goToTournamentList(v);
		} else if (v.getId() == R.id.selfCheckbutton) {
			onSelfCheckinClicked();
		} else if (v.getId() == R.id.bookTeeTimeButton) {
			bookTeeTime(v);
		} else if (v.getId() == R.id.bannerImageView) {
			// The bounds check covers bannerIndex being -1 before the first tick and an empty
			// list. A banner without a link does nothing.
			if(banners != null && bannerIndex >= 0 && banners.size() > bannerIndex && !TextUtils.isEmpty(banners.get(bannerIndex).getLink())) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banners.get(bannerIndex).getLink())));
			}
		}
	}

	private void onSelfCheckinClicked() {
		// Nothing to do yet, so the button is just redrawn from the stored state.
		if ((selfCheckin == null) || !selfCheckin.isAvailable()) {
			setupSelfCheckinButton(selfCheckin);
		} else if (!locationHelper.isGranted(getActivity())) {
			// Missing location permission sends the user to the system location settings instead
			// of checking in.
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		} else if (selfCheckin.isTimeOk() && selfCheckin.isGpsOK()) {
			// The progress dialog blocks the screen while the check-in runs with the latest
			// coordinates, which may be null.
			final ProgressDialog dialog = ProgressDialog.show(getContext(), null, getString(R.string.sc_running));
			new MakeSelfCheckinTask(new UserManager(getContext()), selfCheckin) {
				@Override
				protected void onPostExecute(SelfCheckinResult result) {
					super.onPostExecute(result);
					dialog.cancel();

					if (result != null && result.isSuccess()) {
						Intent i = new Intent(WelcomeFragment.this.getActivity(), ReservationDetailActivity.class);
						// The detail screen receives the check-in that was sent, taken from the
						// field.
						i.putExtra("SELF_CHECKIN", WelcomeFragment.this.selfCheckin);
						startActivity(i);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setTitle(getString(R.string.synchronization_failed));
						// No result, or an empty or null server message, falls back to the generic failure text.
						builder.setMessage((result == null || result.getMessage() == null || result.getMessage().isEmpty()) ? getString(R.string.self_checkin_failed) : result.getMessage());
						builder.setNeutralButton(R.string.close, null);
						builder.show();

						// After a failure the button is redrawn so it reflects the stored state
						// again.
						setupSelfCheckinButton(WelcomeFragment.this.selfCheckin);
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, locationHelper.getCoords());

		} else {

			// Available but not ready: explains whether the time or the distance blocks the
			// check-in.
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(getString(R.string.self_checkin));

			if (!selfCheckin.isTimeOk()) {
				// Arguments are the course name, the minutes until the window opens and the tee
				// time formatted as H:mm.
				builder.setMessage(String.format(getString(R.string.self_checkin_inactive_info), selfCheckin.getCourseName(), selfCheckin.minutesTillSelfCheckStart(), DateHelper.dateFormat(selfCheckin.getTeeTime(), "H:mm")));
			} else {
				builder.setMessage(String.format(getString(R.string.self_checkin_inactive_info_distance), selfCheckin.getCourseName()));
			}

			builder.setNeutralButton(R.string.close, null);
			builder.show();
			setupSelfCheckinButton(selfCheckin);

		}
	}

	/**
	 * Resets both indexes on every call, so after onResume the rotation starts again from the
	 * first logo and banner. It runs immediately, then every 5 seconds.
	 */
	private void startSponsorsLogoTimer() {
		Random ran = new Random();
		sponsorsLogoIndex = -1;
		bannerIndex = -1;

		if (sponsorsLogoTimer == null) {
			sponsorsLogoTimer = new Timer();

			sponsorsLogoTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					handleSponsorsLogoTimerElapsed();
				}
			}, 0, 5*1000);
		}
	}

	private void stopSponsorsLogoTimer() {
		if (sponsorsLogoTimer != null) {
			// A cancelled Timer cannot be rescheduled, so the field is cleared and the next start
			// builds a new one.
			sponsorsLogoTimer.cancel();
		}
		sponsorsLogoTimer = null;
	}

	/**
	 * Polls immediately, then every 30 seconds, on the Timer's own thread.
	 */
	private void startSelfCheckinTimer() {
		if (selfCheckinTimer == null) {
			selfCheckinTimer = new Timer();

			selfCheckinTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					handleSelfCheckinTimerElapsed(0);
				}
			}, 0, 30 * 1000);

		}


	}
	private void stopSelfCheckinTimer() {
		if(selfCheckinTimer != null) {
			selfCheckinTimer.cancel();
		}
		selfCheckinTimer = null;
	}

	/**
	 * Runs off the UI thread. The getContext and isAdded guard stops polling work after the
	 * fragment is detached. The repeat argument limits the immediate retry to one.
	 */
	private void handleSelfCheckinTimerElapsed(final int repeat) {
		if (getContext() != null && isAdded()) {
			UserManager userManager = new UserManager(getContext());
			final GpsCoords coords = locationHelper.getCoords();
			if (userManager.isUserLoged() && Network.isNetworkAvailable(getContext())) {
				GetSelfCheckinInfoTask t = new GetSelfCheckinInfoTask(userManager) {
					@Override
					protected void onPostExecute(final SelfCheckin availableSelfCheckin) {
						super.onPostExecute(availableSelfCheckin);

						if (availableSelfCheckin != null && getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (availableSelfCheckin.isAvailable()) {
										// An available check-in turns on location updates so the
										// next poll can send a GPS fix.
										locationHelper.start(getActivity());
										// retry once right away when no GPS fix was available yet
										if(coords == null && repeat == 0) {
											handleSelfCheckinTimerElapsed(repeat+1);
										} else {
											setupSelfCheckinButton(availableSelfCheckin);
										}
									} else {
										// With no check-in available, location updates are stopped
										// and the button is redrawn from the new state.
										locationHelper.stop();
										setupSelfCheckinButton(availableSelfCheckin);
									}
								}
							});
						}
					}
				};

				// The coordinates read before the request are sent with it and may be null.
				t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, coords);

			}
		}


	}

	/**
	 * Timer threads may not touch views, so the image swap is posted to the UI thread.
	 */
	private void handleSponsorsLogoTimerElapsed() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(changeLogosRunnable);
		}
	}



	/**
	 * Each tick advances both indexes and wraps them. With 3 sponsors the index goes -1, 0, 1, 2,
	 * 0. An empty list wraps to 0 and get throws, which the catch absorbs, leaving the image
	 * unchanged.
	 */
	private Runnable changeLogosRunnable = new Runnable() {
		@Override
		public void run() {
			if (sponsorsLogoImageView != null && sponsors != null) {
				sponsorsLogoIndex++;
				if(sponsorsLogoIndex >= sponsors.size()) {
					sponsorsLogoIndex = 0;
				}
				try {
					Picasso.with(getContext()).load(sponsors.get(sponsorsLogoIndex).getUrl()).into(sponsorsLogoImageView);
				}catch(Exception e) {
					e.printStackTrace();
				}

			}
			if (bannerImageView != null && banners != null) {
				bannerIndex++;
				if(bannerIndex >= banners.size()) {
					bannerIndex = 0;
				}
				try {
					// Rounded corners of radius 12 with no margin are applied to the banner only.
					Picasso.with(getContext()).load(banners.get(bannerIndex).getUrl()).transform(new RoundedCornersTransformation(12, 0)).into(bannerImageView);
				}catch(Exception e) {
					e.printStackTrace();
				}

			}
		}
	};

}
