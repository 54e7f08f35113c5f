/*
 * Builds the about screen: app version, support phone, email and web buttons, and, for logged-in
 * employees, a button that flips the dev-mode setting. onCreateView only inflates the layout;
 * onActivityCreated then looks up the views, styles them by app flavor (course app or the general
 * app) and calls initView, which fills the texts and wires the click listeners to the intent
 * helpers at the bottom. In a course app the contacts come from the CourseData singleton,
 * otherwise fixed support contacts are shown. Flipping dev mode wipes the cached course, region
 * and state tables and then starts MainActivity.
 */
package cz.seltevex.teetimebase.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.datasource.CourseDataSource;
import cz.seltevex.teetimebase.datasource.CourseSimpleDataSource;
import cz.seltevex.teetimebase.datasource.RegionDataSource;
import cz.seltevex.teetimebase.datasource.StateDataSource;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.State;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.model.miniapps.CourseData;
import cz.seltevex.teetimebase.util.StringHelper;

public class AboutFragment extends Fragment {
    Button environmentButton;
    Button phoneButton;
    Button emailButton;
    Button webCourseButton;
    Button teeTimeButton;
    TextView supportDescriptionTextView;
    /**
     * Created in onActivityCreated; initView and the click handlers read isCourseApp from it on
     * every call.
     */
    SettingManager settingManager;
    /**
     * Filled in onActivityCreated and read by initView and the click handlers, so none of them may
     * run before it.
     */
    CourseData couseData;

    public AboutFragment() {
        // Required empty public constructor
    }


    /**
     * Views are looked up later in onActivityCreated, where getView() already returns this
     * inflated layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_about, container, false);
    }


    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.menu_about);

        // The application context is used for the version lookup and the App and CourseData
        // singletons, while SettingManager and UserManager get the activity.
        final String app_ver = StringHelper.getAppVersion(getActivity().getApplicationContext());

        TextView versionTextView = (TextView) getView().findViewById(R.id.versionTextView);
        versionTextView.setText(String.format("Verze %s", app_ver));

        this.settingManager = new SettingManager(getActivity());
        UserManager userManager = new UserManager(getActivity());

        couseData = CourseData.getInstance(getActivity().getApplicationContext());

        environmentButton = (Button) getView().findViewById(R.id.environmentButton);
        this.phoneButton = (Button) getView().findViewById(R.id.callButton);
        this.emailButton = (Button) getView().findViewById(R.id.emailButton);
        this.webCourseButton = (Button) getView().findViewById(R.id.webCourseButton);
        this.teeTimeButton = (Button) getView().findViewById(R.id.webButton);
        this.supportDescriptionTextView = (TextView) getView().findViewById(R.id.supportDescriptionTextView);

        // The phone, email and course-web buttons get the tinted background; the tee-time button
        // is styled separately below, and only in a course app.
        this.phoneButton.setBackgroundDrawable(App.getInstance(getActivity().getApplicationContext()).getTintedButtonBackground(getActivity()));
        this.emailButton.setBackgroundDrawable(App.getInstance(getActivity().getApplicationContext()).getTintedButtonBackground(getActivity()));
        this.webCourseButton.setBackgroundDrawable(App.getInstance(getActivity().getApplicationContext()).getTintedButtonBackground(getActivity()));

/******************* Environment switch button, shown to logged-in employees only *******************/
        environmentButton.setVisibility(userManager.isUserLoged() && userManager.isEmployee() ? View.VISIBLE : View.GONE);
        // The label names the mode the click switches to: in dev mode it offers PROD, otherwise
        // DEV.
        environmentButton.setText(settingManager.getIsDevMode() ? "Přepnout na PROD" : "Přepnout na DEV");
        environmentButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips the flag first; the data sources below then wipe every cached table so no
                // rows loaded under the previous mode are kept.
                settingManager.setDevMode(!settingManager.getIsDevMode());

                CourseDataSource courseDataSource = new CourseDataSource(getContext());
                courseDataSource.deleteAllFromTable();

                CourseSimpleDataSource ds = new CourseSimpleDataSource(getContext());
                ds.deleteAllFromTable();

                RegionDataSource regionDataSource = new RegionDataSource(getContext());
                regionDataSource.deleteAllFromTable();

                StateDataSource stateDataSource = new StateDataSource(getContext());
                // Each state's stored course version is reset to 0 before the state rows are
                // deleted, because getStates("all") reads the very rows that deleteAllFromTable
                // removes next.
                stateDataSource.open();
                for (State state : stateDataSource.getStates("all")) settingManager.setCoursesVersion(state.getId(), 0);
                stateDataSource.deleteAllFromTable();
                stateDataSource.close();

                try {
                    // MainActivity is looked up by name at runtime; if the class cannot be found
                    // the error is only printed and the screen stays open with the tables already
                    // cleared.
                    startActivity(new Intent(getActivity(), Class.forName("cz.seltevex.teetimebase.MainActivity")));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
/******************************************************************************************/

        if(settingManager.isCourseApp())
        {
            // The big logo is recolored black whenever the course_welcome_logo color resource is
            // anything other than pure red; SRC_IN keeps the logo's shape and replaces its colors
            // with the tint.
            if(ContextCompat.getColor(getContext(), R.color.course_welcome_logo) != Color.RED){
                Drawable logo = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.logo_big));
                DrawableCompat.setTint(logo, Color.BLACK);
                DrawableCompat.setTintMode(logo, PorterDuff.Mode.SRC_IN);

                ImageView teeTimeLogoImageView = (ImageView) getView().findViewById(R.id.teeTimeLogoImageView);
                teeTimeLogoImageView.setImageDrawable(logo);
            }
            this.teeTimeButton.setBackgroundDrawable(App.getInstance(getActivity().getApplicationContext()).getNeutralButtonBackground(getActivity()));
            this.supportDescriptionTextView.setVisibility(View.GONE);
            // For this one consumer code the tee-time button is hidden even in a course app.
            if(App.getInstance(getActivity().getApplicationContext()).getConsumerCode().equals("as846se4b539fpoi"))
            {
                this.teeTimeButton.setVisibility(View.GONE);
            }
        }
        else
        {
            // TEETIME APP
            this.teeTimeButton.setVisibility(View.GONE);
        }

        initView();
    }

    /**
     * Course apps show the phone and email from CourseData, the general app shows fixed support
     * contacts; the course web button's text is only replaced in a course app and otherwise keeps
     * its layout text.
     */
    private void initView(){
        this.phoneButton.setText(settingManager.isCourseApp() ? couseData.getPhone1() : "+420 555 010 100");
        this.emailButton.setText(settingManager.isCourseApp() ? couseData.getEmail() : "info@golfbooking.example");
        if(settingManager.isCourseApp())
            this.webCourseButton.setText(couseData.getWebUrl());

        this.teeTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToTeeTimeWeb(v);
            }
        });

        this.phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSupport(v);
            }
        });

        this.emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mailSupport(v);
            }
        });

        this.webCourseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCourseWeb(v);
            }
        });
    }

    public void goToTeeTimeWeb(View view){
        String url = "http://www.golfbooking.example";
        openChrome(url);
    }

    /**
     * Outside a course app this falls back to the tee-time site, so the ternary below only ever
     * takes its course branch.
     */
    public void goToCourseWeb(View view){
        if(!settingManager.isCourseApp())
        {
            goToTeeTimeWeb(view);
            return;
        }

        String url = "http://"+ (settingManager.isCourseApp() ? couseData.getWebUrl() : "www.golfbooking.example");
        openChrome(url);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call; the dialed
     * general support number is the shown one without spaces.
     */
    public void callSupport(View view){
        Intent callIntent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + (settingManager.isCourseApp() ? couseData.getPhone1() : "+420555010100")));
        startActivity(callIntent);
    }

    /**
     * ACTION_SENDTO with a mailto URI is offered only to apps that handle email.
     */
    public void mailSupport(View view){
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+(settingManager.isCourseApp() ? couseData.getEmail() : "info@golfbooking.example")));
        startActivity(emailIntent);
    }

    /**
     * Fires a plain ACTION_VIEW intent, so whichever app handles web links opens the URL.
     */
    private void openChrome(String url){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }
}
