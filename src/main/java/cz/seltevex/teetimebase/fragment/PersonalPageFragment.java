/*
 * Shows a golfer's personal page: name, handicap, member number, home club, photo, and yearly
 * statistics drawn as text, a handicap line graph and three bar charts. onActivityCreated picks a
 * mode from the host intent. When GOLFER_ID_EXTRA is present, it shows another golfer from the
 * intent extras; otherwise it shows the logged user's own page from UserManager. It then builds
 * the year spinner and starts downloadData. downloadData may first translate a federation id, then
 * executeSeparatedTasks fetches golfer info, the playing history and a chain of three stat
 * requests. Each result is stored in a field and drawn by an init method. Because the instance is
 * retained, golferId, selectedYear, the history and the stat maps survive rotation and are redrawn
 * without downloading again.
 */
package cz.seltevex.teetimebase.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;
import com.echo.holographlibrary.Line;
import com.echo.holographlibrary.LineGraph;
import com.echo.holographlibrary.LinePoint;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.Sex;
import cz.seltevex.teetimebase.activity.DrawerActivity;
import cz.seltevex.teetimebase.activity.courses.PhotoViewPagerActivity;
import cz.seltevex.teetimebase.activity.tournament.TournamentPlayedGamesActivity;
import cz.seltevex.teetimebase.asynch.LoginAndInitPlayMatesTask;
import cz.seltevex.teetimebase.asynch.task.OperationResult;
import cz.seltevex.teetimebase.asynch.task.ServiceEventsListener;
import cz.seltevex.teetimebase.datasource.PlayMateDataSource;
import cz.seltevex.teetimebase.model.DrawerMenu;
import cz.seltevex.teetimebase.model.FrequentCourse;
import cz.seltevex.teetimebase.model.GalleryData;
import cz.seltevex.teetimebase.model.GolferPlayingHistory;
import cz.seltevex.teetimebase.model.HCPChartPoint;
import cz.seltevex.teetimebase.model.Image;
import cz.seltevex.teetimebase.model.PlayMate;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.UserManager;
import cz.seltevex.teetimebase.model.miniapps.App;
import cz.seltevex.teetimebase.util.DateHelper;
import cz.seltevex.teetimebase.util.ImageHelper;
import cz.seltevex.teetimebase.util.PushNotificationHelper;
import cz.seltevex.teetimebase.ws.TeeTimeRestClient;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxyAsynch;
import cz.seltevex.teetimebase.ws.WebServiceException;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PersonalPageFragment extends CheckInternetConnectionFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener,ServiceEventsListener
{


    public static final int GOLFER_PHOTO_SIZE = 250;
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult compare against, to route
     * the gallery pick, the crop result and the storage permission answer to the right step of the
     * photo flow.
     */
    private static final int PICK_IMAGE = 101;
    private static final int REQUEST_CODE_CROP_IMAGE = 489;
    private static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * Name of the single temp file that holds the picked photo. savePickedPhotoToTempFile places
     * it in the external storage root when that is mounted, and in the app's files directory
     * otherwise.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Keys for extras read from the hosting activity's intent. When GOLFER_ID_EXTRA is present,
     * the page shows that golfer instead of the logged user, and the name, handicap, member number
     * and sex extras fill the header.
     */
    public static String IS_FEDERATION_ID_EXTRA = "IS_FEDERATION_ID_EXTRA";

    public static String GOLFER_ID_EXTRA = "GOLFER_ID_EXTRA";
    public static String GOLFER_FIRST_NAME_EXTRA = "GOLFER_FIRST_NAME_EXTRA";
    public static String GOLFER_LAST_NAME_EXTRA = "GOLFER_LAST_NAME_EXTRA";
    public static String GOLFER_HCP_EXTRA = "GOLFER_HCP_EXTRA";
    public static String GOLFER_MEMBER_ID_EXTRA = "GOLFER_MEMBER_ID_EXTRA";
    public static String GOLFER_SEX_EXTRA = "GOLFER_SEX_EXTRA";
    /**
     * The value stored under this key must be the name of a PlayMate.FriendshipType constant,
     * because setupFriendshipUI parses it with valueOf.
     */
    public static String GOLFER_FRIENDSHIP_TYPE = "GOLFER_FRENDSHIP_TYPE";

    private TextView tournamentCountTextView;
    private TextView firstNameTextView;
    private TextView lastNameTextView;
    private TextView bruttoTextView;
    private TextView stablefordTextView;
    private TextView orderTextView;
    private TextView hcpTextView;
    private TextView hcpStartTextView;

    private TextView hcpMinTextView;
    private TextView hcpMaxTextView;
    private TextView coursesLabel;
    private TextView homeCourseTextView;
    private LineGraph hcpGraph;
    private BarGraph holeStatsGraph;
    private BarGraph holeStatsPerParGraph,stablefordStatsPerParGraph;
    private Spinner yearSpinner;
    private ArrayAdapter<Integer> yearsAdapter;
    private Button playedGamesButton,playedTrainginGamesButton;
    private FrameLayout progressFrameLayout;
    private LinearLayout onLoadLinearLayout,oftenPlayedCourseLinearLayout,tournamentCountLinearLayout;
    private TextView addToFavoriteButton;

    private ImageView photoImageView;
    private ImageView cameraIndicatorImageView;
    private TextView memberNumberTextView;
    private TextView memberNumberLabelTextView;
    private FrameLayout photoLayout;
    private ProgressBar addingUserSpinner;
    private ImageButton removePhotoButton;
    private TextView addPhotoHintTextView;


    private TextView hcpDevelopmentLabel,holeStatsLabel,perParStatsLabel,hcpGraphLabel;

    private FrameLayout noGamesFrameLayout;

    private FrameLayout holeStatsGraphLoadingFrameLayout,statsPerParGraphLoadingFrameLayout,stablefordGraphLoadingFrameLayout;

    /**
     * Backing list of yearsAdapter, with the newest year first; onItemSelected turns the selected
     * position back into a year through this list.
     */
    private List<Integer> yearsData;

    /**
     * Registration date of the shown golfer, which sets the oldest year in the spinner. While it
     * is null, executeSeparatedTasks requests golfer info on every download.
     */
    private Date registeredFromDate;

    InfoDoNotShowAgainDialog doNotShowAgainDialog;

    /**
     * Starts at the current year and is sent with every history and statistics request;
     * initTextViews also appends it to the chart and section labels.
     */
    private Integer selectedYear = DateHelper.getYear(new Date());

    /**
     * Ids from the local play mate store, loaded once per retained instance. A golfer in this set
     * gets no add-to-favorites button, and AddFavoritePlayerTask adds the shown golfer after a
     * successful request.
     */
    private Set<Integer> favoritePlayersIds;

    UploadPhotoTask uploadPhotoTask;

    /**
     * True when the retained instance already had a resolved golferId at onActivityCreated,
     * meaning the view was recreated rather than first created; cached data is then redrawn
     * instead of downloaded again.
     */
    boolean isOrientationChange = false;


    /**
     * Counts onItemSelected calls since the last initYearSpinner. The first call, which the
     * spinner delivers for its initial selection after an adapter is set, must not start a
     * download.
     */
    int numberOfYearSpinnerCalls = 0;

    private UserManager userManager;

    private File photoTempFile;

    /**
     * Last successfully downloaded history for selectedYear. It is kept across rotation so the
     * text fields, the course list and the handicap graph can be redrawn without a request.
     */
    private GolferPlayingHistory golferPlayingHistory;
    private String homeClubName;
    private boolean areGolferIdLoaded=false;
    /**
     * False for another golfer's page, so onCreateOptionsMenu leaves out the account menu with its
     * logout action.
     */
    private boolean shouldShowLogoutMenu=true;
    /**
     * True only for the logged user's own page. It enables dates on the handicap graph and the
     * list of often played courses.
     */
    private boolean isMyPersonalPage = false;
    /**
     * Statistic maps filled by the chained requests in executeSeparatedTasks. They are keyed by
     * strings such as "Eagle" or "Par3", which the graph init methods look up directly.
     */
    private HashMap<String, Integer> holeStatsData;
    private HashMap<String, Double> perParStatsData;
    private HashMap<String, Double> stablefordStatsData;

    /**
     * Resolves golferId only while it still holds the -1 sentinel. It takes the intent extra (0 if
     * the extra holds no int) or, on the own page, the logged user's id, and creates userManager
     * first if it is not set yet.
     */
    private void setGolferId() {
        if(golferId==-1) {
            if (userManager == null) {
                userManager = new UserManager(getActivity().getApplicationContext());
            }
            Intent intent = getActivity().getIntent();
            if (getActivity().getIntent().hasExtra(GOLFER_ID_EXTRA)) {
                golferId = intent.getIntExtra(GOLFER_ID_EXTRA, 0);
            } else {
                golferId = userManager.getGolferId();
            }
        }
    }


    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retaining the instance keeps every field across configuration changes; the
        // isOrientationChange check in onActivityCreated depends on golferId surviving this way.
        setRetainInstance(true);

        // A fresh proxy is also created by every downloadData call, so this one only serves until
        // the first download.
        teeTimeRestClientProxyAsynch =new TeeTimeRestClientProxyAsynch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view reference is looked up again on each view creation, because the retained
        // fragment outlives its old views; only the fields holding data carry over.
        View v = inflater.inflate(R.layout.fragment_personal_page, container, false);
        firstNameTextView = (TextView) v.findViewById(R.id.firstNameTextView);
        lastNameTextView = (TextView) v.findViewById(R.id.lastNameTextView);
        homeCourseTextView = (TextView) v.findViewById(R.id.homeCourseTextView);
        tournamentCountTextView = (TextView) v.findViewById(R.id.tournamentCountTextView);
        tournamentCountLinearLayout=(LinearLayout)v.findViewById(R.id.tournamentCountLinearLayout);
        bruttoTextView = (TextView) v.findViewById(R.id.bruttoTextView);
        stablefordTextView = (TextView) v.findViewById(R.id.stablefordTextView);
        hcpTextView = (TextView) v.findViewById(R.id.hcpTextView);
        memberNumberTextView = (TextView) v.findViewById(R.id.memberNumberTextView);
        memberNumberLabelTextView = (TextView) v.findViewById(R.id.memberNumberLabelTextView);
        orderTextView = (TextView) v.findViewById(R.id.orderTextView);
        hcpStartTextView = (TextView) v.findViewById(R.id.hcpStartTextView);
        hcpMinTextView = (TextView) v.findViewById(R.id.hcpMinTextView);
        hcpMaxTextView = (TextView) v.findViewById(R.id.hcpMaxTextView);
        hcpGraph = (LineGraph) v.findViewById(R.id.graph);
        holeStatsGraph = (BarGraph) v.findViewById(R.id.holeStatsGraph);
        holeStatsPerParGraph = (BarGraph) v.findViewById(R.id.statsPerParGraph);
        stablefordStatsPerParGraph= (BarGraph) v.findViewById(R.id.stablefordStatsGraph);
        yearSpinner = (Spinner) v.findViewById(R.id.yearSpinner);
        onLoadLinearLayout = (LinearLayout) v.findViewById(R.id.onLoadLinearLayout);
        progressFrameLayout = (FrameLayout) v.findViewById(R.id.progressFrameLayout);
        playedGamesButton = (Button) v.findViewById(R.id.playedGamesButton);
        // The buttons share this fragment as their click listener, and onClick tells them apart by
        // comparing view identity.
        playedGamesButton.setOnClickListener(this);
        oftenPlayedCourseLinearLayout = (LinearLayout) v.findViewById(R.id.oftenPlayedCoursesLinearLayout);
        addToFavoriteButton = (TextView) v.findViewById(R.id.addToFavoriteButton);
        addToFavoriteButton.setOnClickListener(this);
        photoImageView = (ImageView) v.findViewById(R.id.profilePhotoImageView);
        cameraIndicatorImageView= (ImageView) v.findViewById(R.id.cameraIndicatorImageView);
        photoLayout= (FrameLayout) v.findViewById(R.id.profilePhotoFrame);
        removePhotoButton= (ImageButton) v.findViewById(R.id.removePhotoButton);
        removePhotoButton.setOnClickListener(this);
        hcpDevelopmentLabel = (TextView) v.findViewById(R.id.hcpDevelopmentLabel);
        holeStatsLabel = (TextView) v.findViewById(R.id.holeStatsLabel);
        perParStatsLabel=(TextView) v.findViewById(R.id.holeStatsPerPArLabel);

        hcpGraphLabel=(TextView) v.findViewById(R.id.hcpGraphLabel);
        coursesLabel=  (TextView) v.findViewById(R.id.mostPlayedLabel);

        noGamesFrameLayout = (FrameLayout) v.findViewById(R.id.noGamesFrameLayout);


        addPhotoHintTextView = (TextView) v.findViewById(R.id.addPhotoHintTextView);
        addingUserSpinner = (ProgressBar) v.findViewById(R.id.addingUserSpinner);
        holeStatsGraphLoadingFrameLayout = (FrameLayout) v.findViewById(R.id.holeStatsGraphLoadingFrameLayout);
        statsPerParGraphLoadingFrameLayout = (FrameLayout) v.findViewById(R.id.statsPerParGraphLoadingFrameLayout);
        stablefordGraphLoadingFrameLayout = (FrameLayout) v.findViewById(R.id.stablefordGraphLoadingFrameLayout);

        playedTrainginGamesButton = (Button) v.findViewById(R.id.playedTrainginGamesButton);
        playedTrainginGamesButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void initData(boolean withDialog) {
        downloadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // In the course app variant, the played games button takes its background and text color
        // from the App instance instead of the layout defaults.
        if(new SettingManager(getActivity()).isCourseApp()){
            playedGamesButton.setBackgroundDrawable(App.getInstance(getActivity().getApplicationContext()).getNeutralButtonBackground(getActivity()));
            playedGamesButton.setTextColor(App.getInstance(getActivity().getApplicationContext()).getTintColor(getActivity()));

        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Intent intent =getActivity().getIntent();
        // Read before the golfer id is resolved. When true, golferId holds a federation id that
        // downloadData must translate before any TeeTime request uses it.
        isFederationGolferId=intent.getBooleanExtra(IS_FEDERATION_ID_EXTRA,false);

        getActivity().setTitle(R.string.drawer_personal_page);
        addPhotoHintTextView.setVisibility(View.GONE);

        // Must be evaluated before setGolferId, because on a first creation setGolferId would
        // already make golferId positive and the page would wrongly skip its download.
        isOrientationChange=golferId>0;

        userManager = new UserManager(getActivity().getApplicationContext());

        // Loaded only when the retained set is still null, so a golfer added as a favorite earlier
        // in this instance stays in it after rotation.
        if(favoritePlayersIds==null) {
            favoritePlayersIds=getFavoritePlayers();
        }

        setGolferId();

        super.onActivityCreated(savedInstanceState);

        // Another golfer's page: the header comes straight from the intent extras. The photo is
        // not editable, and the logout menu is hidden.
        if (intent.hasExtra(GOLFER_ID_EXTRA))
        {
            golferSex = Sex.getSex(intent.getStringExtra(GOLFER_SEX_EXTRA));
            String hcp=intent.getStringExtra(GOLFER_HCP_EXTRA);
            // An already known play mate gets the played games button instead of the add button;
            // setupFriendshipUI may change both again from the friendship type.
            if(favoritePlayersIds.contains(golferId)){
                this.addToFavoriteButton.setVisibility(View.GONE);
                playedGamesButton.setVisibility(View.VISIBLE);
            }
            else {
                playedGamesButton.setVisibility(View.GONE);
            }
            // A handicap text of "PRO", in any case, marks a professional, and initHcpGraph then
            // hides the whole handicap section.
            if(hcp!=null){
                isProffesional=hcp.equalsIgnoreCase("PRO");
            }
            // Stays not clickable until photoLoadeded reports that a photo was actually loaded.
            photoLayout.setClickable(false);
            // set text

            lastNameTextView.setText(intent.getStringExtra(GOLFER_LAST_NAME_EXTRA).toUpperCase(Locale.getDefault()));
            firstNameTextView.setText(intent.getStringExtra(GOLFER_FIRST_NAME_EXTRA));
            hcpTextView.setText(intent.getStringExtra(GOLFER_HCP_EXTRA));
            // String.valueOf turns a missing extra into the text "null", which setMemberNumber
            // treats like a missing number and hides the row.
            setMemberNumber(String.valueOf(intent.getStringExtra(GOLFER_MEMBER_ID_EXTRA)));
            homeCourseTextView.setText("");
            cameraIndicatorImageView.setVisibility(View.GONE);
            shouldShowLogoutMenu=false;
            isMyPersonalPage = false;

            // registeredFromDate is usually still null here, so the spinner holds only the current
            // year until golfer info arrives and rebuilds it.
            initYearSpinner(registeredFromDate, true,true);

            // For a federation id, the friendship setup waits for the translation callback in
            // downloadData, because only then does golferId hold a TeeTime id to look up.
            if(!isFederationGolferId){
                setupFriendshipUI();
            }

        }
        else {
            // Own page: no favorite button, and tapping the photo starts the picker flow, which is
            // gated by the storage permission.
            addToFavoriteButton.setVisibility(View.GONE);


            photoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectGolferPhotoFromFile();
                }
            });

            homeClubName=userManager.getHomeClubName();

            golferSex = userManager.getSex();
            setMemberNumber(String.valueOf(userManager.getMemberNumber()));
            lastNameTextView.setText(userManager.getLastName().toUpperCase(Locale.getDefault()));
            homeCourseTextView.setText(homeClubName);
            firstNameTextView.setText(userManager.getFirstName());
            hcpTextView.setText(userManager.getHcp());
            isMyPersonalPage = true;
            isProffesional=userManager.getHcp().equalsIgnoreCase("PRO");
            // The stored registration value is read as epoch milliseconds by the Date constructor.
            registeredFromDate=new Date(userManager.getRegistratedFrom());

            // A user who belongs to no association gets the stats layout hidden, and no history is
            // requested. The spinner is built without a selection listener, so picking a year
            // downloads nothing.
            if (!userManager.isMemberOfAnyAssociation()) {
                yearSpinner.setEnabled(false);
                onLoadLinearLayout.setVisibility(View.GONE);
                initYearSpinner(registeredFromDate, true,userManager.isMemberOfAnyAssociation());

            }
            else
            {
                initYearSpinner(registeredFromDate, true,userManager.isMemberOfAnyAssociation());
                // After a rotation, the retained data is redrawn further down, so only the
                // progress state is reset here.
                if (!isOrientationChange)
                {
                    downloadData();

                }
                else
                    showProgressBar(false);
            }

        }
        // There is no favorite action when nobody is logged in or when the logged user is looking
        // at their own page.
        if (!userManager.isUserLoged() || userManager.getGolferId()==golferId)
            addToFavoriteButton.setVisibility(View.GONE);

        // Redraws from retained fields. Each graph init returns early when its map is still null,
        // so charts whose request had not finished stay empty.
        if (isOrientationChange)
        {

            initTextViews();
            initOftenPlayedCourses();
            initGraphs();
            if(golferPlayingHistory!=null && golferPlayingHistory.getPlayedTurns() == 0 && golferPlayingHistory.getPlayedTourns9() == 0){
                noGamesFrameLayout.setVisibility(View.VISIBLE);
            }
        }
        // The photo is requested on every view creation, because the recreated ImageView starts
        // empty.
        loadGolferPhoto(false);
    }




    /**
     * Sets the button and section visibility from the friendship with the shown golfer. NONE
     * offers only the add button, MUTUAL shows played games and the tournament count, and any
     * other type hides both and may show a one-time info dialog. The type comes from the intent
     * extra, otherwise from the local play mate store. If the golfer is not found there, the
     * previous value (initially NONE) stays.
     */
    private void setupFriendshipUI(){
        if(userManager.isUserLoged()){
            Intent intent =getActivity().getIntent();
            if(intent.getStringExtra(GOLFER_FRIENDSHIP_TYPE)!=null){
                friendshipType= PlayMate.FriendshipType.valueOf(intent.getStringExtra(GOLFER_FRIENDSHIP_TYPE));
            }
            else {

                PlayMateDataSource dataSource=new PlayMateDataSource(getActivity().getApplicationContext());
                // The data source is opened just for this single lookup and closed again before
                // the result is used.
                dataSource.open();
                PlayMate golferPlayMate=dataSource.getPlayMate(this.golferId);
                dataSource.close();
                if(golferPlayMate!=null)
                    friendshipType = golferPlayMate.getFriendshipType();
            }

            if (friendshipType == PlayMate.FriendshipType.NONE) {
                addToFavoriteButton.setVisibility(View.VISIBLE);
                playedGamesButton.setVisibility(View.GONE);
                tournamentCountLinearLayout.setVisibility(View.GONE);
            }else if(friendshipType!= PlayMate.FriendshipType.MUTUAL){
                playedGamesButton.setVisibility(View.GONE);
                tournamentCountLinearLayout.setVisibility(View.GONE);

                if(friendshipType== PlayMate.FriendshipType.MYFAVORITE){
                    addToFavoriteButton.setVisibility(View.GONE);
                }
                else {
                    addToFavoriteButton.setVisibility(View.VISIBLE);
                }
                // The info dialog appears only while InfoDoNotShowAgainDialog allows the
                // "personal_page_info" key. The null check keeps this instance from showing it
                // twice, for example when the translation callback calls this method again.
                if(InfoDoNotShowAgainDialog.shouldShowDialog(getActivity().getApplicationContext(),"personal_page_info")){
                    if(doNotShowAgainDialog==null) {
                         doNotShowAgainDialog = new InfoDoNotShowAgainDialog();
                        Bundle args = new Bundle();
                        args.putString(InfoDoNotShowAgainDialog.TITLE_TAG, getString(R.string.dialog_personal_page_title));
                        args.putString(InfoDoNotShowAgainDialog.MESSAGE_TAG, getString(R.string.dialog_personal_page_description));
                        args.putString(InfoDoNotShowAgainDialog.DIALOG_TAG_TAG, "personal_page_info");
                        doNotShowAgainDialog.setArguments(args);
                        doNotShowAgainDialog.show(getFragmentManager(), "personal_page_dialog");
                    }
                }
            }else {
                addToFavoriteButton.setVisibility(View.GONE);
                playedGamesButton.setVisibility(View.VISIBLE);
                tournamentCountLinearLayout.setVisibility(View.VISIBLE);
            }
        }
        else {
            addToFavoriteButton.setVisibility(View.GONE);
            playedGamesButton.setVisibility(View.GONE);
            tournamentCountLinearLayout.setVisibility(View.GONE);
        }
    }


    private void setMemberNumber(String memberNumber) {
        // Besides null, the literal text "null" counts as missing, because callers pass values
        // through String.valueOf.
        if (memberNumber != null && !memberNumber.equals("null")) {
            memberNumberTextView.setVisibility(View.VISIBLE);
            memberNumberLabelTextView.setVisibility(View.VISIBLE);
            memberNumberTextView.setText(memberNumber);
        } else {
            memberNumberTextView.setVisibility(View.GONE);
            memberNumberLabelTextView.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the local play mate store only long enough to read the id set and closes it before
     * returning.
     */
    private Set<Integer> getFavoritePlayers() {

        PlayMateDataSource dataSource=new PlayMateDataSource(getActivity().getApplicationContext());
        dataSource.open();
        Set<Integer> playMatesIds= dataSource.getPlayMatesIds();
        dataSource.close();
        return playMatesIds;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Two-step photo flow. The gallery result is copied to the temp file and then sent to the
        // crop activity, and the crop result is decoded and uploaded. Results without data are
        // ignored.
        if (requestCode == PICK_IMAGE && data != null && data.getData() != null) {

            savePickedPhotoToTempFile(data.getData());
            // photoTempFile is null when copying failed, and then no crop is started.
            if (photoTempFile != null)
                cropImage(photoTempFile.getPath());
        } else if (requestCode == REQUEST_CODE_CROP_IMAGE && data != null && data.getStringExtra("image-path") != null) {
            // Decodes photoTempFile, the path handed to the crop activity as image-path, rather
            // than the path in the result; a decode failure gives null, which saveGolferPhoto
            // reports.
            Bitmap bitmap = BitmapFactory.decodeFile(photoTempFile.getPath());
            saveGolferPhoto(bitmap);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request is handled. A grant reruns selectGolferPhotoFromFile, which now
        // passes the permission check and opens the picker.
        if (requestCode == REQUEST_WRITE_STORAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectGolferPhotoFromFile();
            } else {
                // User refused to grant permission.
                Toast.makeText(getActivity(), R.string.no_permission_upload_photo, Toast.LENGTH_LONG).show();

            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // The account menu with logout is inflated only for the own page.
        if (shouldShowLogoutMenu)
            inflater.inflate(R.menu.account, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            // Logout asks for confirmation first; the item still reaches the superclass handler
            // afterwards because of the break.
            case R.id.action_logout:
                showLogoutQuestion();

                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the spinner with years from the current year down to the registration year, inclusive.
     * For example, with current year Y and registration in Y-2, the list is Y, Y-1, Y-2. A null
     * date gives only Y, and a registration year after Y gives an empty list. Without the listener
     * flag, year changes start no download.
     */
    private void initYearSpinner(Date registeredFromDate, boolean createAdapter,boolean withSpinnerListener)
    {
        int fromYear = DateHelper.getYear(new Date());
        int toYear = fromYear;

        if (registeredFromDate != null)
            toYear = DateHelper.getYear(registeredFromDate);


        // Resetting the counter makes onItemSelected ignore the selection event that the newly set
        // adapter produces.
        numberOfYearSpinnerCalls = 0;

        // With createAdapter true a fresh list and adapter are built. With false the existing list
        // is refilled in place, which requires an earlier call with true so that yearsAdapter
        // already exists.
        if(createAdapter)
            yearsData = new ArrayList<Integer>();
        else
            yearsData.clear();

        // The condition year > toYear - 1 keeps toYear itself in the list.
        for (int year = fromYear; year > toYear -1; year--)
        {
            yearsData.add(year);
        }


        if(createAdapter) {
            yearsAdapter = new ArrayAdapter<Integer>(getActivity(), R.layout.dropdown_nav_item, yearsData);
            yearSpinner.setAdapter(yearsAdapter);
            if(withSpinnerListener){
                yearSpinner.setOnItemSelectedListener(this);
            }
            // Building an adapter always enables the spinner, whatever state the caller set
            // before.
            yearSpinner.setEnabled(true);

        }
        else
            yearsAdapter.notifyDataSetChanged();


    }

    /**
     * Draws all four graphs in a fixed order. An exception in one skips the ones after it but is
     * only logged, so the page stays usable.
     */
    private void initGraphs()
    {
        try
        {
            initHoleStatsGraph();
            initHoleStatsPerParGraph();
            initStablefordStatsGraph();
            initHcpGraph();

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Needs at least three entries and reads the "Par3", "Par4" and "Par5" values, each rounded to
     * one decimal. For example, 4.46 becomes Math.round(44.6) / 10 = 4.5, labelled "+0.5" and
     * colored as par because floor(4.5 - 4) = 0.
     */
    private void initHoleStatsPerParGraph(){

        if (perParStatsData != null && perParStatsData.size() >= 3) {
            final ArrayList<Bar> holeStatsPerParData = new ArrayList<Bar>();

            float stat3= perParStatsData.get("Par3").floatValue();
            stat3=Math.round(stat3 * 10.0f) / 10.0f;


            Bar boglePar3 = new Bar(getColorForPar(3,stat3), "Par 3",stat3,getParDiffString(3,stat3));
            float stat4= perParStatsData.get("Par4").floatValue();
            stat4=Math.round(stat4 * 10.0f) / 10.0f;

            Bar boglePar4 = new Bar(getColorForPar(4,stat4), "Par 4",stat4,getParDiffString(4,stat4));
            float stat5= perParStatsData.get("Par5").floatValue();
            stat5=Math.round(stat5 * 10.0f) / 10.0f;

            Bar boglePar5 = new Bar(getColorForPar(5,stat5), "Par 5",stat5,getParDiffString(5,stat5));

            holeStatsPerParData.add(boglePar3);
            holeStatsPerParData.add(boglePar4);
            holeStatsPerParData.add(boglePar5);
            holeStatsPerParGraph.setShouldDrawYLabels(true);
            holeStatsPerParGraph.setBars(holeStatsPerParData);

        }

    }

    /**
     * Formats value minus par with one decimal and an explicit plus sign only for positive
     * results. Par 3 at 2.8 gives "-0.2", exactly par gives "0.0", and 4.5 on par 4 gives "+0.5".
     * The default locale may use a comma as the decimal separator.
     */
    private String getParDiffString(int par, float value){
        float res= value-par;

        return String.format(Locale.getDefault(),"%s%.1f",res>0 ? "+" : "" ,res);

    }


    private void initHoleStatsGraph()
    {
        // Drawing waits until the map has at least six entries; each of the seven bars then reads
        // its own count by key.
        if (holeStatsData == null || holeStatsData.size() < 6 )
            return;

        ArrayList<Bar> holeStatsResults = new ArrayList<Bar>();
        Resources res = getResources();
        Bar eagle = new Bar(res.getColor(R.color.eagle), "Eagle", holeStatsData.get("Eagle"));
        Bar birdie = new Bar(res.getColor(R.color.birdie), "Birdie", holeStatsData.get("Birdie"));
        Bar par = new Bar(res.getColor(R.color.par), "Par", holeStatsData.get("Par"));
        Bar bogle = new Bar(res.getColor(R.color.bogey), "Bogey", holeStatsData.get("Bogey"));
        Bar dBogle = new Bar(res.getColor(R.color.d_bogey), "Double", holeStatsData.get("Dbogey"));
        Bar tBogle = new Bar(res.getColor(R.color.t_bogey), "Triple", holeStatsData.get("Tbogey"));
        Bar other = new Bar(res.getColor(R.color.other), "Other", holeStatsData.get("Other"));

        holeStatsResults.add(eagle);
        holeStatsResults.add(birdie);
        holeStatsResults.add(par);
        holeStatsResults.add(bogle);
        holeStatsResults.add(dBogle);
        holeStatsResults.add(tBogle);
        holeStatsResults.add(other);
        holeStatsGraph.setBars(holeStatsResults);
        holeStatsGraph.setNotUseValue(true);
    }


    /**
     * Needs at least three entries. Unlike the per-par graph, these values are shown unrounded,
     * with String.valueOf as the bar label.
     */
    private void initStablefordStatsGraph(){
        if (stablefordStatsData == null || stablefordStatsData.size() < 3 )
            return;

        final ArrayList<Bar> holeStatsPerParData = new ArrayList<>();

        float stat3= stablefordStatsData.get("Par3").floatValue();


        Bar stablefordPar3 = new Bar(getColorForStablefordPar(3,stat3), "Par 3",stat3,String.valueOf(stat3));
        float stat4= stablefordStatsData.get("Par4").floatValue();

        Bar stablefordPar4 = new Bar(getColorForStablefordPar(4,stat4), "Par 4",stat4,String.valueOf(stat4));
        float stat5= stablefordStatsData.get("Par5").floatValue();

        Bar stablefordPar5 = new Bar(getColorForStablefordPar(5,stat5), "Par 5",stat5,String.valueOf(stat5));

        holeStatsPerParData.add(stablefordPar3);
        holeStatsPerParData.add(stablefordPar4);
        holeStatsPerParData.add(stablefordPar5);
        stablefordStatsPerParGraph.setShouldDrawYLabels(true);
        stablefordStatsPerParGraph.setNotUseValue(true);
        stablefordStatsPerParGraph.setBars(holeStatsPerParData);

    }


    private void initHcpGraph()
    {
        // Professionals have no handicap development, so the label, the start, min and max rows,
        // the chart label and the graph are all hidden.
        if(isProffesional){
            hcpDevelopmentLabel.setVisibility(View.GONE);
            getView().findViewById(R.id.hcpMaxLinearLayout).setVisibility(View.GONE);
            getView().findViewById(R.id.hcpMinLayout).setVisibility(View.GONE);
            getView().findViewById(R.id.hcpStartLinearLayout).setVisibility(View.GONE);
            getView().findViewById(R.id.hcpGraphLabel).setVisibility(View.GONE);
            hcpGraph.setVisibility(View.GONE);
        }
        else if(golferPlayingHistory!=null){

            Line l = new Line();
            // Starting from the opposite extremes lets the first point set both bounds. With no
            // points, rangeFrom stays above rangeTo, so the Y range is left unchanged and the text
            // fields get "--" below.
            float rangeFrom = Float.MAX_VALUE;
            float rangeTo = -Float.MAX_VALUE;
            float hcp;

            for (HCPChartPoint point : golferPlayingHistory.getChartPoints())
            {
                hcp = (float) point.getHcpNumericValue();


                LinePoint p = new LinePoint();
                p.setX(point.getDate());
                p.setY(hcp);
                l.addPoint(p);


                if (hcp < rangeFrom)
                    rangeFrom = hcp;

                if (hcp > rangeTo)
                    rangeTo = hcp;

            }
            l.setColor(Color.parseColor("#026dc8"));

            // Dates on the X axis are shown only on the own page.
            hcpGraph.setShouldShowDates(isMyPersonalPage);
            // Old lines are removed first so that switching years replaces the curve instead of
            // stacking a second one.
            hcpGraph.removeAllLines();
            hcpGraph.addLine(l);

            // Pads the range by half a stroke on each side. Points 12.3, 11.8 and 12.9 give a Y
            // range of about 11.3 to 13.4.
            if (rangeFrom <= rangeTo)
                hcpGraph.setRangeY(rangeFrom - 0.5f, rangeTo + 0.5f);
            hcpGraph.setLineToFill(0);

            hcpMaxTextView.setText(String.valueOf(rangeTo));
            hcpMinTextView.setText(String.valueOf(rangeFrom));

            // The start handicap is the first chart point in the list; an empty list resets start,
            // min and max to "--" together.
            if(!golferPlayingHistory.getChartPoints().isEmpty()) {
                hcpStartTextView.setText(String.valueOf(golferPlayingHistory.getChartPoints().get(0).getHcpNumericValue()));
            }
            else {
                hcpStartTextView.setText("--");
                hcpMaxTextView.setText("--");
                hcpMinTextView.setText("--");
            }

        }

    }

    /**
     * Picks a bar color from the floor of value minus par: -2 eagle, -1 birdie, 0 par, 1 bogey, 2
     * double bogey, anything else other. Par 4 at 3.7 gives floor(-0.3) = -1, which is birdie. Par
     * 4 at 6.9 gives 2, which is double bogey, and 7.0 gives other.
     */
    private int getColorForPar(int par,float value){

        Resources res = getResources();
        int diff = (int) Math.floor( (value - par));
        switch (diff){
            case -2:
                return res.getColor(R.color.eagle);
            case -1:
                return res.getColor(R.color.birdie);
            case 0:
                return res.getColor(R.color.par);
            case 1:
                return res.getColor(R.color.bogey);
            case 2:
                return res.getColor(R.color.d_bogey);

        }
        return res.getColor(R.color.other);
    }


    /**
     * The color depends only on the points value. Exactly 0 is other, below 1 (including
     * negatives) double bogey, below 2 bogey, below 3 par, below 4 birdie, and 4 or more eagle.
     * For example, 1.6 gives bogey.
     */
    private int getColorForStablefordPar(int par,float value){

        Resources res = getResources();


        if(value ==0){
            return res.getColor(R.color.other);
        }else if(value <1){
            return res.getColor(R.color.d_bogey);
        }else if(value <2){
            return res.getColor(R.color.bogey);
        }else if(value <3){
            return res.getColor(R.color.par);
        }else if(value <4){
            return res.getColor(R.color.birdie);
        }
        else {
            return res.getColor(R.color.eagle);
        }


    }


    private void initTextViews()
    {
        // Nothing is written until a history exists, so the fields keep their layout text before
        // the first download.
        if(golferPlayingHistory == null)
            return;
        // A missing max stableford or min brutto is replaced by 999, which is then shown as "--";
        // a real value of 999 would also show as "--".
        int stbl = golferPlayingHistory.getMaxStbl() == null ? 999 : golferPlayingHistory.getMaxStbl();
        int btto = golferPlayingHistory.getMinBtto() == null ? 999 : golferPlayingHistory.getMinBtto();
        stablefordTextView.setText(stbl==999 ? "--" : String.valueOf(stbl));
        tournamentCountTextView.setText(String.valueOf(golferPlayingHistory.getPlayedTurns()));
        bruttoTextView.setText(btto==999 ? "--" : String.valueOf(btto));
        orderTextView.setText(golferPlayingHistory.getHcpRank());

        // A rank that parses to 0 is shown as "--"; a rank that is not a number is kept as the
        // server sent it.
        try {
            int rang=Integer.parseInt(golferPlayingHistory.getHcpRank());
            if(rang==0)
                orderTextView.setText("--");
        } catch (NumberFormatException ignored) {}

        homeCourseTextView.setText(homeClubName);
        // Each section label gets selectedYear appended, so the labels follow the year the data
        // was requested for.
        hcpDevelopmentLabel.setText(getString(R.string.hcp_development_label) + " " + selectedYear);
        holeStatsLabel.setText(getString(R.string.hole_results_chart_label)+ " "+selectedYear);
        hcpGraphLabel.setText(getString(R.string.chart_label)+ " "+selectedYear);
        coursesLabel.setText(getString(R.string.often_played_course)+ " "+selectedYear);
    }

    private void initOftenPlayedCourses()
    {
        // Old rows are cleared first so that a year change does not append to the previous year's
        // list.
        oftenPlayedCourseLinearLayout.removeAllViews();
        // Frequent courses are listed only on the own page with a loaded history; otherwise the
        // section label is hidden.
        if(isMyPersonalPage && golferPlayingHistory!=null){
            for (FrequentCourse course : golferPlayingHistory.getFrequentCourses())
            {
                View item = getActivity().getLayoutInflater().inflate(R.layout.often_played_courses_item, oftenPlayedCourseLinearLayout, false);
                ((TextView) item.findViewById(R.id.offtenCourseNameTextView)).setText(course.getName());
                ((TextView) item.findViewById(R.id.offtenCourseCountTextView)).setText(String.valueOf(course.getCounter()));
                oftenPlayedCourseLinearLayout.addView(item);
           }
        }
        else {
            getView().findViewById(R.id.mostPlayedLabel).setVisibility(View.GONE);
            getView().findViewById(R.id.mostPlayedLabel).setVisibility(View.GONE);
        }

    }

    private void showLogoutQuestion()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.really_want_to_logout))
                .setNegativeButton(R.string.no, null)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                logoutAndNavigateUp();
            }
        });

        builder.create().show();

    }

    /**
     * Clears the stored user and, inside a DrawerActivity, switches to the main fragment and
     * refreshes the drawer menu. Push notifications are then initialized again for the now
     * logged-out state.
     */
    private void logoutAndNavigateUp()
    {
        UserManager userManager = new UserManager(getActivity().getApplicationContext());
        userManager.clear();
        if (getActivity() instanceof DrawerActivity) {
            ((DrawerActivity) getActivity()).setMainFragmentView();
            ((DrawerActivity) getActivity()).invalidateMenu(true);
        }
        PushNotificationHelper.initPushNotification(getActivity());

    }




    TeeTimeRestClientProxyAsynch teeTimeRestClientProxyAsynch;
    private boolean isFederationGolferId;


    /**
     * Entry point for every download: first load, initData and year changes. When golferId is a
     * federation id, it is translated first, and the callback continues with
     * executeSeparatedTasks.
     */
    private void downloadData()
    {
        teeTimeRestClientProxyAsynch = new TeeTimeRestClientProxyAsynch();

        if(isFederationGolferId){

            teeTimeRestClientProxyAsynch.translateFederationIdToTeeTimeAsynch(new ServiceEventsListener() {
                @Override
                public void Starting() {

                }

                @Override
                public void Completed(OperationResult Results) {
                    // The callback also returns here when the fragment is detached. The flag is
                    // set back to true so that the next downloadData tries the translation again.
                    if (Results.Exception != null || Results.Result == null || getActivity() == null) {
                        isFederationGolferId = true;
                        if (getActivity() != null) {
                            showProgressBar(false);
                            alertDialog();
                        }
                        return;
                    }
                    // On success, the translated TeeTime id replaces the federation id, so every
                    // later request and the friendship lookup use it.
                    golferId= (int) Results.Result;
                    isFederationGolferId = false;
                    setupFriendshipUI();
                    executeSeparatedTasks();

                }
            },golferId);
            // Cleared as soon as the request is started, so a download started meanwhile goes
            // straight to executeSeparatedTasks; the callback sets it back to true on failure.
            isFederationGolferId = false;
        }
        else {
            executeSeparatedTasks();
        }




    }

    /**
     * Starts the golfer info request when the registration date is unknown, and immediately after
     * it the history request, without waiting. A successful history with played rounds starts hole
     * stats, then stableford per par, then per par, each only after the previous one completes.
     * Each result is stored in its field before its graph is drawn.
     */
    @SuppressWarnings("unchecked")
    private void executeSeparatedTasks(){
        // Only pages without a known registration date need golfer info, which in practice means
        // other golfers' pages. The request repeats on each download until a result arrives.
        if(registeredFromDate==null){
            if(golferId==-1){
                setGolferId();
            }
            teeTimeRestClientProxyAsynch.getGolferInfoAsynch(new ServiceEventsListener() {
                @Override
                public void Starting() {
                    yearSpinner.setEnabled(false);
                }

                @Override
                public void Completed(OperationResult Results) {
                    if(getActivity()==null){
                        return;
                    }
                    // With a result, the header fields are refreshed and the spinner is rebuilt
                    // with the full year range; the counter reset inside initYearSpinner keeps
                    // that rebuild from starting another download.
                    if(Results.Result!=null) {
                        PlayMate golfer= (PlayMate) Results.Result;
                        registeredFromDate=golfer.getRegistrationDate();
                        golferSex=golfer.getSex();
                        homeClubName= golfer.getHomeClubName();
                        hcpTextView.setText(golfer.getHcp());
                        homeCourseTextView.setText(homeClubName);
                        isLoadingData=false;
                        initYearSpinner(registeredFromDate, true,true);
                    }
                    yearSpinner.setEnabled(true);
                }
            },golferId);
        }


        teeTimeRestClientProxyAsynch.getGolferPlayingHistoryAsynch(new ServiceEventsListener() {
            @Override
            public void Starting() {
                // Hides the stats layout, locks the spinner and swaps every chart for its loading
                // frame while a year's data is fetched.
                showProgressBar(true);
                isLoadingData=true;
                yearSpinner.setEnabled(false);
                showLoadingsForCharts();

            }

            @Override
            public void Completed(OperationResult Results) {
                // On failure, the previous history stays in the field, and onHistoryComplete shows
                // the error dialog.
                if(Results.Exception!=null && getActivity()!=null) {
                    onHistoryComplete(Results);
                    showProgressBar(false);
                    yearSpinner.setEnabled(true);
                }
                else if(Results.Exception==null && getActivity()!=null) {
                    golferPlayingHistory = (GolferPlayingHistory) Results.Result;
                    onHistoryComplete(Results);
                    showProgressBar(false);
                    yearSpinner.setEnabled(true);

                    // Bar chart statistics are requested only when getPlayedTurns or
                    // getPlayedTourns9 is positive. Otherwise showProgressBar has already switched
                    // to the no-games panel.
                    if(golferPlayingHistory.getPlayedTurns() >0 || golferPlayingHistory.getPlayedTourns9()>0) {
                        teeTimeRestClientProxyAsynch.getGolferHoleStatsAsynch(new ServiceEventsListener() {
                            @Override
                            public void Starting() {
                                isLoadingData = true;
                            }

                            @Override
                            public void Completed(OperationResult results) {
                                // The loading frame is swapped for the graph before the result is
                                // checked, so the swap happens for failed requests too.
                                holeStatsGraphLoadingFrameLayout.setVisibility(View.GONE);
                                holeStatsGraph.setVisibility(View.VISIBLE);
                                holeStatsData = (HashMap<String, Integer>) results.Result;
                                onHoleStats(results);
                                isLoadingData = false;
                                // The next statistic is requested from inside this callback, which
                                // keeps the three requests strictly one after another.
                                teeTimeRestClientProxyAsynch.getGolferStablefordPerParStatsAsynch(new ServiceEventsListener() {
                                    @Override
                                    public void Starting() {
                                            isLoadingData=true;
                                    }

                                    @Override
                                    public void Completed(OperationResult results) {
                                        stablefordGraphLoadingFrameLayout.setVisibility(View.GONE);
                                        stablefordStatsPerParGraph.setVisibility(View.VISIBLE);
                                        stablefordStatsData= (HashMap<String, Double>) results.Result;
                                        onGolferStablefordPerParStatComplete(results);
                                        isLoadingData=false;

                                        teeTimeRestClientProxyAsynch.getGolferPerParStatsAsynch(new ServiceEventsListener() {
                                            @Override
                                            public void Starting() {
                                                isLoadingData=true;
                                            }

                                            @Override
                                            public void Completed(OperationResult results) {
                                                statsPerParGraphLoadingFrameLayout.setVisibility(View.GONE);
                                                holeStatsPerParGraph.setVisibility(View.VISIBLE);
                                                perParStatsData= (HashMap<String, Double>) results.Result;
                                                onGolferParParStatsComplete(results);
                                                isLoadingData=false;
                                            }
                                        },golferId,selectedYear);

                                    }
                                },golferId,selectedYear);
                            }
                        }, golferId, selectedYear);


                    }
                }
            }
        }, golferId,selectedYear);

    }

    /**
     * Puts all three bar charts into their loading state; each chained request callback later
     * reverses this for its own chart.
     */
    private void showLoadingsForCharts(){
        holeStatsGraphLoadingFrameLayout.setVisibility(View.VISIBLE);
        holeStatsGraph.setVisibility(View.GONE);
        stablefordGraphLoadingFrameLayout.setVisibility(View.VISIBLE);
        stablefordStatsPerParGraph.setVisibility(View.GONE);
        statsPerParGraphLoadingFrameLayout.setVisibility(View.VISIBLE);
        holeStatsPerParGraph.setVisibility(View.GONE);
    }


    /**
     * All four completion handlers skip work once the fragment has lost its activity or view, and
     * show the shared download error on failure.
     */
    private void onHoleStats(OperationResult result) {
        if (getActivity() == null || getView() == null)
            return;

        if (result.Exception != null)
            alertDialog();
        else {
            initHoleStatsGraph();
        }
    }

    /**
     * The history feeds only the text fields, the course list and the handicap graph; the bar
     * charts wait for their own requests.
     */
    private void onHistoryComplete(OperationResult result) {
        if (getActivity() == null || getView() == null)
            return;
        if (result.Exception != null)
            alertDialog();
        else
        {
            initTextViews();
            initOftenPlayedCourses();
            initHcpGraph();
        }

    }

    private void onGolferStablefordPerParStatComplete(OperationResult result){
        if (getActivity() == null || getView() == null)
            return;
        if (result.Exception != null)
            alertDialog();
        else
        {
            initStablefordStatsGraph();
        }
    }

    private void onGolferParParStatsComplete(OperationResult result){
        if (getActivity() == null || getView() == null)
            return;
        if (result.Exception != null)
            alertDialog();
        else
        {
            initHoleStatsPerParGraph();
        }
    }

    /**
     * One generic message is used for every download failure on this page, whichever request
     * failed.
     */
    private void alertDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getString(R.string.error_download_hcp_chart_data));
        builder.setPositiveButton(android.R.string.ok,null);
        builder.show();
    }



    /**
     * Checks the external storage write permission first. Without it, the permission is requested,
     * and onRequestPermissionsResult calls this method again on a grant. With it, a chooser for
     * any image content opens, and its result arrives as PICK_IMAGE.
     */
    private void selectGolferPhotoFromFile()
    {
        boolean result=ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED;

        if(!result){
               // Permission not granted yet
               requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
           }
           else {
               Intent galleryIntent = new Intent();
               galleryIntent.setType("image/*");
               galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
               Intent chooser = Intent.createChooser(galleryIntent, "Select Picture");
               startActivityForResult(chooser, PICK_IMAGE);
           }
    }

    /**
     * Opens the photo viewer with a single image built from the full and preview photo URLs. On
     * Jelly Bean and later, it uses a shared element transition from the profile photo view.
     */
    private void openPhotoDetail()
    {
        List<Image> photos = new ArrayList<Image>();
        Image i = new Image();
        i.setTitle("");
        i.setFullURL(TeeTimeRestClient.getGolferPhotoUrl(golferId, true));
        i.setPreviewURL(TeeTimeRestClient.getGolferPhotoUrl(golferId, false));
        photos.add(i);

        Intent galleryDetailIntent = new Intent(getActivity(), PhotoViewPagerActivity.class);
        GalleryData data = new GalleryData(photos);
        data.setType(PhotoViewPagerActivity.Type.PLAYER);
        data.setGaleryTitle("");
        Bundle bundle = new Bundle();
        bundle.putSerializable("cz.seltevex.teetimebase.model.Photos", data);
        galleryDetailIntent.putExtras(bundle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), photoImageView,
                    "coursePhoto");
            getActivity().startActivity(galleryDetailIntent, options.toBundle());

        } else
        {
            startActivity(galleryDetailIntent);
        }
    }

    /**
     * Requests a 5:6 crop scaled to 427 by 512 pixels (427 / 512 ≈ 0.834, matching 5 / 6 ≈ 0.833).
     * The crop activity reads and returns the temp file path under "image-path".
     */
    private void cropImage(String path)
    {
        Intent intent = new Intent(getActivity(), CropImage.class);
        intent.putExtra("image-path", path);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 5);
        intent.putExtra("aspectY", 6);



        intent.putExtra("outputX", 427);
        intent.putExtra("outputY", 512);

        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Copies the chosen content to the temp file. Output is closed before input, and both are
     * closed even when the copy fails. Any exception leaves photoTempFile null, which stops
     * onActivityResult from starting the crop.
     */
    private void savePickedPhotoToTempFile(Uri selectedImage)
    {
        if (selectedImage == null)
            return;
        try
        {

            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                // Reuses one fixed file name, so each new pick overwrites the previous temp photo.
                photoTempFile = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);

            } else
            {

                photoTempFile = new File(getActivity().getFilesDir(), TEMP_PHOTO_FILE_NAME);
            }

            InputStream input = getActivity().getContentResolver().openInputStream(selectedImage);

            try {
                FileOutputStream output = new FileOutputStream(photoTempFile);
                try {
                    copyStream(input, output);
                } finally {
                    output.close();
                }
            } finally {
                input.close();
            }

        } catch (Exception e)
        {

            e.printStackTrace();
            photoTempFile = null;

        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, which
     * leaves closing to the caller.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException
    {

        byte[] buffer = new byte[1024];

        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }

    }

    private void saveGolferPhoto(Bitmap bitmap)
    {

        // A null bitmap means the decode failed, which is reported as a non-image selection
        // instead of uploading.
        if (bitmap == null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.only_images_allowed);
            builder.setPositiveButton(android.R.string.ok,null);
            builder.show();
            return;
        }

        uploadPhotoTask = new UploadPhotoTask();
        // The thread pool executor lets the upload run in parallel with other AsyncTasks instead
        // of queueing behind them on the default serial executor.
        uploadPhotoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);

    }

    /**
     * Swaps between the progress frame and the stats layout. When loading ends with a history of
     * zero rounds, the no-games panel replaces the stats layout. That panel's training games
     * button appears only for a MUTUAL friendship.
     */
    private void showProgressBar(Boolean show)
    {

        onLoadLinearLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        progressFrameLayout.setVisibility(show ? View.VISIBLE : View.GONE);

        if(!show&&golferPlayingHistory!=null && golferPlayingHistory.getPlayedTurns()==0 && golferPlayingHistory.getPlayedTourns9()==0){
            noGamesFrameLayout.setVisibility(View.VISIBLE);
            playedTrainginGamesButton.setVisibility(friendshipType==PlayMate.FriendshipType.MUTUAL ? View.VISIBLE:View.GONE);
            onLoadLinearLayout.setVisibility(View.GONE);
        }
        else {
            noGamesFrameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the logged user's photo on the server and reloads the photo view. The activity is
     * held weakly so that the running task does not keep a finished activity in memory.
     */
    public class RemovePersonalPhotoTask extends AsyncTask<Integer, Void, Exception> {

        private WeakReference<Activity> activity;
        private boolean result;

        public RemovePersonalPhotoTask(Activity activity) {
            this.activity = new WeakReference<Activity>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            addingUserSpinner.setVisibility(View.VISIBLE);
            removePhotoButton.setVisibility(View.GONE);
        }

        @Override
        protected Exception doInBackground(Integer... params) {
            Integer myId = params[0];

            try {
                TeeTimeRestClientProxy proxy = new TeeTimeRestClientProxy();
                // The server's answer is kept in a field so that onPostExecute can treat a false
                // result as a failure even without an exception.
                result = proxy.removePersonalPhoto(myId);
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }

        }

        @Override
        protected void onPostExecute(Exception e) {
            if (activity.get() == null) {
                return;
            }

            addingUserSpinner.setVisibility(View.GONE);
            if (!result || e != null && activity.get() != null) 
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
                // A WebServiceException carries its own message for the user; any other failure
                // shows the generic synchronization error.
                if (e instanceof WebServiceException)
                    builder.setMessage(e.getMessage());
                else
                    builder.setMessage(activity.get().getString(R.string.synchronization_failed));
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            }
            else
            {
                // Reloads the photo so that the placeholder and the hint appear now that the photo
                // is gone.
                loadGolferPhoto(true);
            }
        }
    }

    /**
     * Marks the shown golfer as a favorite of the logged user on the server. The task's parameter
     * is the logged user's id, while the target is golferId. On success, it updates local state
     * and reloads the play mates.
     */
    public class AddFavoritePlayerTask extends AsyncTask<Integer, Void, Exception> {

        private WeakReference<Activity> activity;

        public AddFavoritePlayerTask(Activity activity) {
            this.activity = new WeakReference<Activity>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            addingUserSpinner.setVisibility(View.VISIBLE);
            addToFavoriteButton.setVisibility(View.GONE);
        }

        @Override
        protected Exception doInBackground(Integer... params) {
            Integer myId = params[0];

            try {
                favoritePlayersIds.add(golferId);
                TeeTimeRestClientProxy proxy = new TeeTimeRestClientProxy();
                proxy.setPersonalFavoritePlayMate(myId, golferId);
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }

        }

        @Override
        protected void onPostExecute(Exception e)
        {
            if (activity.get() == null)
            {
                return;
            }

            // On failure, the add button hidden in onPreExecute comes back so that the user can
            // retry.
            if (e != null && activity.get() != null && isAdded())
            {
                addingUserSpinner.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
                if (e instanceof WebServiceException)
                    builder.setMessage(e.getMessage());
                else
                    builder.setMessage(activity.get().getString(R.string.error_set_favorit_course));
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
                addToFavoriteButton.setVisibility(View.VISIBLE);
            } else if (e == null) {
                addingUserSpinner.setVisibility(View.GONE);
                // The static flag tells PlayerFinderFragment to refresh, since the favorites list
                // changed.
                PlayerFinderFragment.shouldRefresh = true;
                favoritePlayersIds.add(golferId);
                addToFavoriteButton.setVisibility(View.GONE);
                if (isAdded())
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
                    builder.setTitle(getString(R.string.added_to_favorite_dialog_title));
                    builder.setMessage(getString(R.string.added_to_favorite_dialog_text));
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
                // reload the play mates of the logged user
                LoginAndInitPlayMatesTask initPlayMatesTask = new LoginAndInitPlayMatesTask(activity.get(), userManager.getUserName(), userManager.getPassword());
                initPlayMatesTask.setWithDialog(false);
                initPlayMatesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Scales the cropped bitmap, encodes it as Base64 and posts it as the photo of golferId, which
     * on the own page is the logged user.
     */
    class UploadPhotoTask extends AsyncTask<Bitmap, Void, Exception> {

        public UploadPhotoTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Exception doInBackground(Bitmap... params) {
            Bitmap bitmap = params[0];
            try {

                // Shrinks only when the longer side exceeds 300, keeping the aspect ratio. A 427
                // by 512 crop gives factor 300 / 512 ≈ 0.586 and a result of 250 by 300.
                int finalSize = 300;
                float 	factor = 1;
                int 	biggest = Math.max(bitmap.getHeight(), bitmap.getWidth());
                if (biggest > finalSize)
                {
                     factor = (float)finalSize / (float)biggest;
                    float destinationHeight = bitmap.getHeight() * factor;
                    float destinationWidth = bitmap.getWidth() * factor;
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(destinationWidth), Math.round(destinationHeight), true);
                }

                String base64Image = ImageHelper.toBase64String(bitmap);
                // The bitmap is no longer needed once encoded, so its pixel memory is released
                // before the network call.
                bitmap.recycle();
                System.gc();
                TeeTimeRestClientProxy proxy = new TeeTimeRestClientProxy();
                proxy.postGolferPhoto(base64Image, golferId);
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            // The result is dropped when the fragment has lost its activity or view; otherwise a
            // failure shows an error and a success reloads the new photo.
            if (getActivity() == null || getView() == null)
                return;
            if (e != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.error_upload_photo));
                builder.setPositiveButton(android.R.string.ok,null);
                builder.show();
            } else {
                loadGolferPhoto(true);
            }

        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // The first selection after initYearSpinner is the spinner's own initial event and is
        // skipped; every later one sets selectedYear from yearsData and downloads that year.
        if (numberOfYearSpinnerCalls > 0)
        {
            selectedYear = yearsData.get(position);
            downloadData();
        }

        numberOfYearSpinnerCalls++;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first; the checks below compare view identity, and any
        // view matches at most one of them.
        super.onClick(v);

        if(v==playedGamesButton || v==playedTrainginGamesButton)
        {
            // open tournaments played
            if(getActivity() instanceof DrawerActivity) {
                DrawerActivity activity= (DrawerActivity) getActivity();
                TournamentPlayedGamesPagerFragment.selectedYear=selectedYear;
                activity.selectItem(DrawerMenu.TYPE.TOURNAMENT_PLAYED_GAMES);

            }
            else {
                Intent intent=new Intent(getActivity(), TournamentPlayedGamesActivity.class);
                if(registeredFromDate !=null) {
                    int registrationYear = DateHelper.getYear(registeredFromDate);
                    intent.putExtra(TournamentPlayedGamesPagerFragment.GOLFER_YEAR_REGISTERED_EXTRA,registrationYear);
                }
                intent.putExtra(TournamentPlayedGamesPagerFragment.GOLFED_ID_EXTRA,golferId);
                intent.putExtra(TournamentPlayedGamesPagerFragment.GOLFED_NAME_EXTRA,firstNameTextView.getText()+" "+lastNameTextView.getText());

                startActivity(intent);
            }


        }
        if(v==addToFavoriteButton){

            // The task receives the logged user's id, while the golfer being added comes from
            // golferId.
            AddFavoritePlayerTask addFavoritePlayerTask=new AddFavoritePlayerTask(getActivity());
            UserManager userManager = new UserManager(getActivity().getApplicationContext());
            addFavoritePlayerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,userManager.getUserId());

        }

        if (v == removePhotoButton) {
            // Removal needs confirmation. The task then removes the photo of the logged user's
            // golfer id, which on the own page is the shown golfer.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.remove_photo);
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RemovePersonalPhotoTask task = new RemovePersonalPhotoTask(getActivity());
                    UserManager userManager = new UserManager(getActivity().getApplicationContext());
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,userManager.getGolferId());
                }
            });
            builder.show();

        }

    }



    /**
     * Shows a sex-specific placeholder while loading. Skipping Picasso's memory cache makes an
     * uploaded or removed photo at the same URL show up instead of a stale copy. Success and
     * failure both go through photoLoadeded, and an invalid URL counts as failure.
     */
    private void loadGolferPhoto(boolean forceDownload) {
        int photoRes = golferSex == Sex.MALE ? R.drawable.empty_contact_big : R.drawable.empty_contact_female_big;
        String url = TeeTimeRestClient.getGolferPhotoUrl(golferId, false);
        if (URLUtil.isValidUrl(url)) {

            Picasso.with(getContext()).load(url).skipMemoryCache().placeholder(photoRes).into(photoImageView, new Callback() {
                @Override
                public void onSuccess() {
                    PersonalPageFragment.this.photoLoadeded(true);
                }

                @Override
                public void onError() {
                    PersonalPageFragment.this.photoLoadeded(false);
                }
            });

        } else {
            photoLoadeded(false);
        }
    }

    /**
     * The page belongs to the logged user when the intent has no golfer id extra; a detached
     * fragment reports false.
     */
    private boolean isLoggedUserDetail() {
        if (getActivity() == null) {
            return false;
        } else {
            return !getActivity().getIntent().hasExtra(GOLFER_ID_EXTRA);
        }
    }

    /**
     * Sets the photo area's behavior from whether a photo loaded. On another golfer's page, a
     * loaded photo opens the detail viewer, and a missing one leaves the area disabled. On the own
     * page, the area always stays clickable for the picker. It shows the remove button when a
     * photo exists and the add hint when none does.
     */
    public void photoLoadeded(boolean isLoagded) {

        if (getActivity() == null) {
            return;
        }

        if (isLoagded && !isLoggedUserDetail()) {
            photoLayout.setClickable(true);
            photoLayout.setEnabled(true);
            if (!isLoggedUserDetail()) {
                photoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPhotoDetail();
                    }
                });
            }
        } else if (isLoggedUserDetail()) {
            photoLayout.setClickable(true);
            photoLayout.setEnabled(true);
        } else {
            photoLayout.setClickable(false);
            photoLayout.setEnabled(false);
        }


        if (!isLoagded && isLoggedUserDetail()) {
            addPhotoHintTextView.setVisibility(View.VISIBLE);
            removePhotoButton.setVisibility(View.GONE);
        } else if (isLoagded && isLoggedUserDetail()) {
            addPhotoHintTextView.setVisibility(View.GONE);
            removePhotoButton.setVisibility(View.VISIBLE);
        } else {
            removePhotoButton.setVisibility(View.GONE);
        }

    }

    /**
     * Empty listener callbacks; the downloads use their own anonymous listeners instead.
     */
    @Override
    public void Starting() {

    }

    @Override
    public void Completed(OperationResult results) {

    }



    boolean isLoadingData=false;
    /**
     * -1 means not yet resolved, which setGolferId and the rotation check rely on. It may hold a
     * federation id until downloadData translates it.
     */
    private int golferId = -1;
    /**
     * Starts as NONE and is replaced by setupFriendshipUI. Only MUTUAL shows played games, the
     * tournament count and the training games button.
     */
    private PlayMate.FriendshipType friendshipType=PlayMate.FriendshipType.NONE;
    /**
     * Chooses the male or female placeholder in loadGolferPhoto until the intent, UserManager or
     * golfer info provides the real value.
     */
    private Sex golferSex = Sex.MALE;
    /**
     * Set from a handicap text of "PRO". When true, initHcpGraph hides the handicap section
     * instead of drawing it.
     */
    boolean isProffesional=false;
}
