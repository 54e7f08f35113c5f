/*
 * Android settings screen for notifications. It holds a master push switch, four per-channel push
 * switches, a newsletter switch and a list of favourite courses that is stored locally and
 * mirrored on the server. onCreateView wires all switches to this fragment. onActivityCreated then
 * sends two async server queries whose answers arrive in Completed. Each push toggle also answers
 * through Completed, using selectedCheckBox to tell a user action from the initial load. Failed
 * toggles are reverted there. Course picks and deletions use their own anonymous listeners and
 * touch the local list only after the server succeeds.
 */
package cz.seltevex.teetimebase.fragment;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.seltevex.teetimebase.AppController;
import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.TeeTimeApplication;
import cz.seltevex.teetimebase.adapter.FavoriteCoursesListAdapter;
import cz.seltevex.teetimebase.asynch.task.OperationResult;
import cz.seltevex.teetimebase.asynch.task.ServiceEventsListener;
import cz.seltevex.teetimebase.datasource.PushCoursesDataSource;
import cz.seltevex.teetimebase.model.CourseSimple;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.push.Chanel;
import cz.seltevex.teetimebase.push.TTCloudPrefs;
import cz.seltevex.teetimebase.util.SelectCourseButton;
import cz.seltevex.teetimebase.view.FavoriteListLinearLayout;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxyAsynch;

import java.util.List;

public class PersonalSettingsNotificationsFragment extends FixedFragment implements CompoundButton.OnCheckedChangeListener, ServiceEventsListener, SelectCourseButton.OnChengeCouseListener, FavoriteCoursesListAdapter.FavoriteCourseListener {

	/**
	 * Master push switch; its confirmed state decides whether pushNotificationLinearLayout is
	 * shown.
	 */
	private SwitchCompat allowPushNotificationTextView;
	private SwitchCompat sendNewsletterSwitch;

	private CheckedTextView notificationInfoEmailsTextView;
	private CheckedTextView notificationShowContatcsTextView;
	private CheckedTextView notificationCommercialTextView;

	private SwitchCompat notificationFavoriteActivityTextView;
	private SwitchCompat notificationCompleteReservationTextView;
	private SwitchCompat notificationTeeTimeNewsTextView;
	private SwitchCompat notificationfavoriteCoursesNewsTextView;

	/**
	 * Container of the channel switches, kept hidden unless the server reports push as active.
	 */
	private LinearLayout pushNotificationLinearLayout;

	private SelectCourseButton selectCourseButton;
	private FavoriteListLinearLayout favoriteCoursesLinearLayout;

	TeeTimeRestClientProxyAsynch teeTimeRestClientProxyAsynch;
	TTCloudPrefs ttCloudPrefs;
	private UserManager userManager;
	/**
	 * Switch whose request is in flight; a non-null value marks the next Completed call as the
	 * answer to a user toggle, and it is cleared there.
	 */
	private SwitchCompat selectedCheckBox;
	/**
	 * True when the in-flight toggle is the master switch, so a successful answer must also update
	 * the channel layout's visibility.
	 */
	private boolean selectedAllowPushNotification;

	/**
	 * List loaded from PushCoursesDataSource and given to the adapter; addRemoveCourse edits this
	 * same instance and then rewrites storage from it. It stays null when initFavoriteCoursesList
	 * is skipped.
	 */
	private List<CourseSimple> favoriteCourses;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal_settings_notifications, container, false);

		sendNewsletterSwitch = (SwitchCompat) view.findViewById(R.id.sendNewsletterSwitch);
		allowPushNotificationTextView = (SwitchCompat) view.findViewById(R.id.allowPushNotificationTextView);
		notificationFavoriteActivityTextView = (SwitchCompat) view.findViewById(R.id.notificationFavoriteActivityTextView);
		// Each tag is the channel code sent to the server by activeDeactivateMessageChanel and
		// must equal one of the codes matched in Completed.
		notificationFavoriteActivityTextView.setTag("TTC_FAVPLAYERS");
		notificationCompleteReservationTextView = (SwitchCompat) view.findViewById(R.id.notificationCompleteReservationTextView);
		notificationCompleteReservationTextView.setTag("TTC_RESERVATION");
		notificationTeeTimeNewsTextView = (SwitchCompat) view.findViewById(R.id.notificationTeeTimeNewsTextView);
		notificationTeeTimeNewsTextView.setTag("TTC_TEETIME");
		notificationfavoriteCoursesNewsTextView = (SwitchCompat) view.findViewById(R.id.notificationfavoriteCoursesNewsTextView);
		notificationfavoriteCoursesNewsTextView.setTag("TTC_FAVCOURSES");

		// Picks made through this button come back in changeCourse.
		selectCourseButton = new SelectCourseButton((TextView)view.findViewById(R.id.courseButton), getString(R.string.spinner_course), this, false);
		favoriteCoursesLinearLayout = (FavoriteListLinearLayout) view.findViewById(R.id.favoriteCoursesLinearLayout);


		notificationInfoEmailsTextView = (CheckedTextView) view.findViewById(R.id.notificationInfoEmailsTextView);
		notificationShowContatcsTextView = (CheckedTextView) view.findViewById(R.id.notificationShowContatcsTextView);
		notificationCommercialTextView = (CheckedTextView) view.findViewById(R.id.notificationCommercialTextView);




		pushNotificationLinearLayout = (LinearLayout) view.findViewById(R.id.pushNotificationLinearLayout);

		// All six switches share one listener, and onCheckedChanged tells them apart by identity.
		sendNewsletterSwitch.setOnCheckedChangeListener(this);
		allowPushNotificationTextView.setOnCheckedChangeListener(this);
		notificationFavoriteActivityTextView.setOnCheckedChangeListener(this);
		notificationCompleteReservationTextView.setOnCheckedChangeListener(this);
		notificationTeeTimeNewsTextView.setOnCheckedChangeListener(this);
		notificationfavoriteCoursesNewsTextView.setOnCheckedChangeListener(this);

		// Hidden from the start; only a true answer in Completed can show it.
		pushNotificationLinearLayout.setVisibility(View.GONE);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		teeTimeRestClientProxyAsynch = new TeeTimeRestClientProxyAsynch();
		ttCloudPrefs = new TTCloudPrefs(TeeTimeApplication.getContext());
		userManager = new UserManager(TeeTimeApplication.getContext());
		// Users who are not logged in never see the newsletter switch.
		if(!userManager.isUserLoged())
			sendNewsletterSwitch.setVisibility(View.GONE);

		// Both answers reach Completed while selectedCheckBox is null: the first is handled as a
		// Boolean for the master switch, the second as a List of Chanel for the channel switches.
		teeTimeRestClientProxyAsynch.pushHasNotificationsActiveAsynch(this, ttCloudPrefs.getPushId()); //tady jestli ma display list chanels
		teeTimeRestClientProxyAsynch.pushGetMessageChanelAsynch(this, ttCloudPrefs.getPushId());

		// Detaching the listener keeps this programmatic setChecked from reaching
		// onCheckedChanged, which would send the stored value back to the server.
		sendNewsletterSwitch.setOnCheckedChangeListener(null);
		sendNewsletterSwitch.setChecked(userManager.canSendNewsletters());
		sendNewsletterSwitch.setOnCheckedChangeListener(this);

		selectCourseButton.setStateId(AppController.defaultState);
		selectCourseButton.initCourseButtonData(getActivity(), getView(), getChildFragmentManager());

		// In the course app the favourites list is never built.
		if(!new SettingManager(TeeTimeApplication.getContext()).isCourseApp()){
			initFavoriteCoursesList();
		}

	}


	/**
	 * Opens the data source, reads all stored courses, closes the source and binds the list to the
	 * layout. The adapter reports delete clicks back to onDeleteClick.
	 */
	private void initFavoriteCoursesList() {
		PushCoursesDataSource pushCoursesDataSource = new PushCoursesDataSource(TeeTimeApplication.getContext());
		pushCoursesDataSource.open();

		favoriteCourses = pushCoursesDataSource.getAllData();

		pushCoursesDataSource.close();
		FavoriteCoursesListAdapter adapter = new FavoriteCoursesListAdapter(TeeTimeApplication.getContext(), favoriteCourses);
		favoriteCoursesLinearLayout.setAdapter(adapter);
		adapter.setOnRegistrationSelectedListener(this);
	}


	/**
	 * A push switch is recorded in selectedCheckBox before its request is sent, so that Starting
	 * can disable it and Completed can revert it. The newsletter switch bypasses that state, so
	 * its answer lands in the initial-load branch of Completed.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if(buttonView == allowPushNotificationTextView
					|| buttonView == notificationFavoriteActivityTextView
					|| buttonView == notificationCompleteReservationTextView
					|| buttonView == notificationTeeTimeNewsTextView
					|| buttonView == notificationfavoriteCoursesNewsTextView){
				selectedCheckBox = (SwitchCompat) buttonView;
				// Set only for the master switch, so only its success changes the layout
				// visibility.
				selectedAllowPushNotification = selectedCheckBox == allowPushNotificationTextView;
				if(buttonView == allowPushNotificationTextView){
					activeDeactivateNotifications(selectedCheckBox);
				}
				else
					activeDeactivateMessageChanel(selectedCheckBox);

			}else if(buttonView == sendNewsletterSwitch){
				// The local preference is written at once, whatever the server later answers.
				userManager.setSendNewsletters(buttonView.isChecked());
				teeTimeRestClientProxyAsynch.setSendNewsletter(this, userManager.getUserId(), buttonView.isChecked());
			}

	}

	/**
	 * Checked activates push for the stored push id, unchecked deactivates it.
	 */
	private void activeDeactivateNotifications(SwitchCompat selectedCheckBox) {
		if (selectedCheckBox.isChecked()) {
			teeTimeRestClientProxyAsynch.pushActiveNotificationsAsynch(this, ttCloudPrefs.getPushId());
		} else {
			teeTimeRestClientProxyAsynch.pushDeactiveNotificationsAsynch(this, ttCloudPrefs.getPushId());
		}
	}

	private void activeDeactivateMessageChanel(SwitchCompat selectedCheckBox) {
		if (selectedCheckBox.isChecked()) {
			// The tag cast to String is the channel code, for example "TTC_RESERVATION" for the
			// reservation switch.
			teeTimeRestClientProxyAsynch.pushSelectMessageChanelAsynch(this, ttCloudPrefs.getPushId().longValue(), (String) selectedCheckBox.getTag());
		} else {
			teeTimeRestClientProxyAsynch.pushUnselectMessageChanelAsynch(this, ttCloudPrefs.getPushId().longValue(), (String) selectedCheckBox.getTag());
		}
	}

	/**
	 * Disabling the switch blocks a second toggle until Completed re-enables it.
	 */
	@Override
	public void Starting() {
		if (selectedCheckBox != null) {
			selectedCheckBox.setEnabled(false);
		}
	}

	/**
	 * The first branch answers a user toggle and the second answers the initial push-state query.
	 * For example, if a user turns the master switch on and the request fails, the switch is set
	 * back to off silently, re-enabled and forgotten.
	 */
	@Override
	public void Completed(OperationResult result) {

		if (selectedCheckBox != null) {
			if (result.Exception == null) {
				if (selectedAllowPushNotification) {
					pushNotificationLinearLayout.setVisibility(selectedCheckBox.isChecked() ? View.VISIBLE : View.GONE);
				}
			} else {
				// The switch goes back to its previous state without firing onCheckedChanged.
				selectedCheckBox.setOnCheckedChangeListener(null);
				// isChecked already holds the new value, so negating it restores the state from
				// before the toggle.
				selectedCheckBox.setChecked(!selectedCheckBox.isChecked());
				selectedCheckBox.setOnCheckedChangeListener(this);
			}

			selectedCheckBox.setEnabled(true);
			selectedCheckBox = null;
		} else {
			// Initial state from pushHasNotificationsActiveAsynch: it sets the master switch
			// without triggering a request and shows or hides the channels to match.
			if (result.Result instanceof Boolean) {
				allowPushNotificationTextView.setOnCheckedChangeListener(null);
				allowPushNotificationTextView.setChecked((Boolean) result.Result);
				allowPushNotificationTextView.setOnCheckedChangeListener(this);
				pushNotificationLinearLayout.setVisibility(((Boolean) result.Result) ? View.VISIBLE : View.GONE);
			}
		}

		// Checked independently of the branches above; channel codes other than the four tagged
		// ones are ignored.
		if (result.Result instanceof List) {
			List<Chanel> list = (List<Chanel>) result.Result;
			for (Chanel chanel: list) {
				// Each switch is updated with its listener detached, so loading server state sends
				// no select or unselect request.
				if (chanel.getCode().equals("TTC_FAVPLAYERS")) {
					notificationFavoriteActivityTextView.setOnCheckedChangeListener(null);
					notificationFavoriteActivityTextView.setChecked(chanel.isSelected());
					notificationFavoriteActivityTextView.setOnCheckedChangeListener(this);
				} else if (chanel.getCode().equals("TTC_RESERVATION")) {
					notificationCompleteReservationTextView.setOnCheckedChangeListener(null);
					notificationCompleteReservationTextView.setChecked(chanel.isSelected());
					notificationCompleteReservationTextView.setOnCheckedChangeListener(this);
				} else if (chanel.getCode().equals("TTC_TEETIME")) {
					notificationTeeTimeNewsTextView.setOnCheckedChangeListener(null);
					notificationTeeTimeNewsTextView.setChecked(chanel.isSelected());
					notificationTeeTimeNewsTextView.setOnCheckedChangeListener(this);
				}else  if (chanel.getCode().equals("TTC_FAVCOURSES")) {
					notificationfavoriteCoursesNewsTextView.setOnCheckedChangeListener(null);
					notificationfavoriteCoursesNewsTextView.setChecked(chanel.isSelected());
					notificationfavoriteCoursesNewsTextView.setOnCheckedChangeListener(this);
				}
			}
		}

		// Runs last, so in the course app or when no user is logged in the channel layout stays
		// hidden even after a true answer.
		if(new SettingManager(TeeTimeApplication.getContext()).isCourseApp() || !new UserManager(TeeTimeApplication.getContext()).isUserLoged()){
			pushNotificationLinearLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds or removes the course in memory, where removal relies on CourseSimple equality. It then
	 * passes the whole list to createAfterDeleteTransactional and refreshes the adapter that
	 * shares the list.
	 */
	public void addRemoveCourse(boolean addRemove, CourseSimple course){
		if(addRemove){
			favoriteCourses.add(course);
		}else{
			favoriteCourses.remove(course);
		}

		PushCoursesDataSource pushCoursesDataSource = new PushCoursesDataSource(TeeTimeApplication.getContext());
		pushCoursesDataSource.open();

		pushCoursesDataSource.createAfterDeleteTransactional(favoriteCourses);

		pushCoursesDataSource.close();
		favoriteCoursesLinearLayout.getAdapter().notifyDataSetChanged();
	}


	/**
	 * The course is added locally only after the server accepts it; a failure is only printed. Its
	 * separate listener keeps this result away from the fragment's Completed and selectedCheckBox.
	 */
	@Override
	public void changeCourse(final CourseSimple courseSimple) {

		ServiceEventsListener serviceEventsListener = new ServiceEventsListener() {
			@Override
			public void Starting() {

			}

			@Override
			public void Completed(OperationResult result) {
				if (result.Exception == null) {
					addRemoveCourse(true, courseSimple);
				} else {
					result.Exception.printStackTrace();
				}

			}
		};

		new TeeTimeRestClientProxyAsynch().pushSelectCouseAsynch(serviceEventsListener, userManager.getUserId(), courseSimple.getId());
		// The button text resets right away, before the server answers.
		selectCourseButton.setDefaultText();
	}

	/**
	 * Mirrors changeCourse: the course is removed locally only after the server confirms the
	 * unselect.
	 */
	@Override
	public void onDeleteClick(final CourseSimple course, int position) {

		ServiceEventsListener serviceEventsListener = new ServiceEventsListener() {
			@Override
			public void Starting() {

			}

			@Override
			public void Completed(OperationResult result) {
				if (result.Exception == null) {
					addRemoveCourse(false, course);
				} else {
					result.Exception.printStackTrace();
				}

			}
		};

		// Uses a fresh proxy and the anonymous listener, so the fragment's own Completed is not
		// invoked for this request.
		new TeeTimeRestClientProxyAsynch().pushUnselectCouseAsynch(serviceEventsListener, userManager.getUserId(), course.getId());
		selectCourseButton.setDefaultText();

	}
}
