/*
 * Lets a user record the tee and green positions of the current hole on a Google map and upload
 * each one. Each of eight position buttons opens a dialog. One choice takes the last location fix
 * reported by the map. The other enters a picker state, where the map centre under a focus mark
 * becomes the point once accept is pressed. Both paths end in setCoordsForView, which maps the
 * button to a HoleLocationType and posts the point in a background task. Only a successful post
 * commits the point to the hole and the shared data manager and returns the layout to the basic
 * state.
 */
package cz.seltevex.teetimebase.fragment.rangefinder;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.rangefinder.CourseHolesDataManager;
import cz.seltevex.teetimebase.model.rangefinder.HoleData;
import cz.seltevex.teetimebase.model.rangefinder.PositionInfo;
import cz.seltevex.teetimebase.ws.TeeTimeRestClientProxy;

import java.util.List;

public class RangeFinderDataCollectMapFragment extends Fragment implements View.OnClickListener, GoogleMap.OnMyLocationChangeListener {

    /**
     * Set to MAP by switchToMapPickerState and back to BASIC by switchToBasicState.
     */
    private LayoutState layoutState;
    // map and views
    private TextView confirmHint;
    private View summaryWrap;
    private Button yellowButton;
    private Button whiteButton;
    private Button blackButton;
    private Button redButton;
    private Button blueButton;
    private Button greenCenterButton;
    private Button greenEndButton;
    private Button greenStartButton;
    private ProgressBar progressBar;
    private Button acceptButton;
    private Button cancelButton;
    private ImageView focusIcon;
    private View selectionWrap;

    private GoogleMap googleMap;
    private MapView mMapView;
    /**
     * The position button whose point the map picker will fill; the accept branch of onClick reads
     * it.
     */
    private View currentlyUpdatedView;

    // business models
    private CourseHolesDataManager holesDataManager = CourseHolesDataManager.getInstance();
    /**
     * Taken from the manager once, when the fragment is built. Because the instance is retained,
     * it stays the same hole across view recreation.
     */
    private HoleData currentHole = holesDataManager.getCurrent();

    /**
     * Latest fix passed in through onMyLocationChange; null until the map has reported one.
     */
    private Location userLocation;

    public RangeFinderDataCollectMapFragment() {
        layoutState = LayoutState.BASIC;
    }

    @Override
    public void onClick(final View view) {
        //get new coordinates from user or current position
        if (view == cancelButton) {
            switchToBasicState();
        } else if (view == acceptButton) {
            // The picked point is the camera target, wherever the map is centred when accept is
            // pressed. The button chosen before entering the picker decides which position it
            // fills. Nothing is picked before the map is ready.
            if (googleMap != null) {
                setCoordsForView(currentlyUpdatedView, googleMap.getCameraPosition().target);
            }
        } else {
            // Every click that is neither cancel nor accept comes from one of the eight position
            // buttons. This relies on each of them carrying a tag, whose text becomes the hint,
            // the dialog title and part of the failure toast.
            confirmHint.setText(view.getTag().toString());
            AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
            builder1.setTitle(view.getTag().toString());
            builder1.setMessage("Jakým způsobem chcete zadat souřadnice?")
                    .setCancelable(true)
                    .setNeutralButton("Moje poloha", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // no location fix yet
                            if (userLocation == null) {
                                return;
                            }
                            // The button's status icon and markers are redrawn right away. A
                            // successful upload later calls switchToBasicState, which redraws them
                            // again.
                            setCoordsForView(view, new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));
                            refereshButtonsAndMap();
                        }
                    })
                    .setPositiveButton("Vybrat na mapě", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Only the layout changes here. The point is taken when accept is
                            // pressed, and currentlyUpdatedView tells setCoordsForView which
                            // position it belongs to.
                            switchToMapPickerState();
                            currentlyUpdatedView = view;
                        }
                    });
            AlertDialog alert = builder1.create();
            alert.show();
        }
    }

    /**
     * Status icons are refreshed even before the map is ready. Markers are rebuilt from scratch
     * each time, so a point that has changed never leaves a stale marker behind.
     */
    private void refereshButtonsAndMap() {
        setButtons();
        if (googleMap != null) {
            googleMap.clear();
            // Tee markers get a one-space label so their coloured icon shows no text. The three
            // green markers reuse their button captions so they can be told apart.
            addMarkerToMap(currentHole.getPosition(HoleData.HoleLocationType.YELLOW), R.color.yellow, " ");
            addMarkerToMap(currentHole.getPosition(HoleData.HoleLocationType.RED), R.color.red, " ");
            addMarkerToMap(currentHole.getPosition(HoleData.HoleLocationType.BLUE), R.color.blue, " ");
            addMarkerToMap(currentHole.getPosition(HoleData.HoleLocationType.BLACK), R.color.black, " ");
            addMarkerToMap(currentHole.getPosition(HoleData.HoleLocationType.WHITE), R.color.md_grey_200, " ");
            addMarkerToMap(currentHole.getPosition(HoleData.HoleLocationType.GREEN_START), R.color.green, greenStartButton.getText().toString());
            addMarkerToMap(currentHole.getPosition(HoleData.HoleLocationType.GREEN_CENTER), R.color.green, greenCenterButton.getText().toString());
            addMarkerToMap(currentHole.getPosition(HoleData.HoleLocationType.GREEN_END), R.color.green, greenEndButton.getText().toString());
        }
    }

    /**
     * Positions that are not set yet (null) get no marker. Callers check that googleMap is
     * non-null before calling, since it is used here without a check.
     */
    private void addMarkerToMap(final PositionInfo position, @ColorRes final int color, String title) {
        if (position != null) {
            IconGenerator iconGen = new IconGenerator(getContext());
            iconGen.setColor(ContextCompat.getColor(getContext(), color));
            iconGen.setTextAppearance(R.style.iconGenTextLight);
            Bitmap iconBitmap = iconGen.makeIcon(title);
            MarkerOptions marker = new MarkerOptions();
            marker.icon(BitmapDescriptorFactory.fromBitmap(iconBitmap));
            marker.position(new LatLng(position.getCoords().latitude, position.getCoords().longitude));
            googleMap.addMarker(marker.title(title));
        }
    }

    /**
     * The view is matched by identity against the bound buttons. For example, a click on
     * greenStartButton yields GREEN_START, which is then used for the upload, the commit and the
     * marker.
     */
    private void setCoordsForView(final View view, LatLng coordinates) {
        HoleData.HoleLocationType type;
        if (view == yellowButton) {
            type = HoleData.HoleLocationType.YELLOW;
        } else if (view == whiteButton) {
            type = HoleData.HoleLocationType.WHITE;
        } else if (view == blackButton) {
            type = HoleData.HoleLocationType.BLACK;
        } else if (view == redButton) {
            type = HoleData.HoleLocationType.RED;
        } else if (view == blueButton) {
            type = HoleData.HoleLocationType.BLUE;
        } else if (view == greenStartButton) {
            type = HoleData.HoleLocationType.GREEN_START;
        } else if (view == greenCenterButton) {
            type = HoleData.HoleLocationType.GREEN_CENTER;
        } else if (view == greenEndButton) {
            type = HoleData.HoleLocationType.GREEN_END;
        } else {
            //not defined - this should not happen
            type = HoleData.HoleLocationType.GREEN_CENTER;
        }
        //post new Data
        final PositionInfo newPosition = currentHole.setCoordsForPosition(coordinates, type, getContext());
        // type is assigned in several branches, so it cannot be captured by the anonymous task.
        // This final copy lets onPostExecute use it.
        final HoleData.HoleLocationType finalType = type;
        new UpdateDataForHoleTask(currentHole, newPosition, type) {
            @Override
            protected void onPreExecute() {
                // Accept and cancel are dimmed and disabled while the post runs, so another point
                // cannot be sent and the picker cannot be left mid-upload.
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(View.VISIBLE);
                cancelButton.setAlpha(0.5f);
                acceptButton.setAlpha(0.5f);
                cancelButton.setEnabled(false);
                acceptButton.setEnabled(false);
            }

            @Override
            protected void onPostExecute(final Boolean success) {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);
                cancelButton.setAlpha(1f);
                acceptButton.setAlpha(1f);
                cancelButton.setEnabled(true);
                acceptButton.setEnabled(true);
                // The new position is submitted to the hole and handed to the manager only when
                // the server call returned true. On false, the layout stays as it is and a toast
                // names the button, but only while the fragment is still attached.
                if (success) {
                    currentHole.submitPosition(newPosition, finalType);
                    holesDataManager.updateHoleData(currentHole);
                    switchToBasicState();
                } else if (isAdded()) {
                    Toast.makeText(getContext(), String.format(getString(R.string.cant_update_location), view.getTag().toString()), Toast.LENGTH_LONG).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onMyLocationChange(final Location location) {
        // The map calls this once its location listener is registered in onMapReady. Until then
        // userLocation stays null and the dialog's location choice does nothing.
        userLocation = location;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields such as currentHole and userLocation survive configuration changes. Views are
        // rebound in onCreateView each time.
        setRetainInstance(true);

        getActivity().setTitle(R.string.range_finder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_range_finder_data_map, container, false);
        focusIcon = (ImageView) rootView.findViewById(R.id.focusMark);
        yellowButton = (Button) rootView.findViewById(R.id.yellowButton);
        whiteButton = (Button) rootView.findViewById(R.id.whiteButton);
        blackButton = (Button) rootView.findViewById(R.id.blackButton);
        redButton = (Button) rootView.findViewById(R.id.redButton);
        blueButton = (Button) rootView.findViewById(R.id.blueButton);
        greenCenterButton = (Button) rootView.findViewById(R.id.greenCenter);
        greenEndButton = (Button) rootView.findViewById(R.id.greenBack);
        greenStartButton = (Button) rootView.findViewById(R.id.greenStart);
        cancelButton = (Button) rootView.findViewById(R.id.cancelButton);
        acceptButton = (Button) rootView.findViewById(R.id.acceptButton);
        confirmHint = (TextView) rootView.findViewById(R.id.confirmHint);
        progressBar = (ProgressBar) rootView.findViewById(R.id.uploadProgress);

        yellowButton.setOnClickListener(this);
        whiteButton.setOnClickListener(this);
        blackButton.setOnClickListener(this);
        redButton.setOnClickListener(this);
        blueButton.setOnClickListener(this);
        greenStartButton.setOnClickListener(this);
        greenEndButton.setOnClickListener(this);
        greenCenterButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        summaryWrap = rootView.findViewById(R.id.summaryLayout);
        selectionWrap = rootView.findViewById(R.id.confirmLayout);

        mMapView = (MapView) rootView.findViewById(R.id.mapView);
        // MapView needs the fragment's lifecycle forwarded to it: here, and in onResume, onPause
        // and onDestroyView.
        mMapView.onCreate(savedInstanceState);
        // All views used by switchToBasicState are bound above this call. On a first creation
        // googleMap is still null, so only the buttons are refreshed.
        switchToBasicState();
        try {
            // A failure here is only logged; the map is still requested below.
            MapsInitializer.initialize(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                // Hybrid imagery shows both satellite detail and labels, which helps with placing
                // tees and greens.
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                googleMap.setOnMyLocationChangeListener(RangeFinderDataCollectMapFragment.this);
                // without a location permission the map stays as it is
                if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Returning here also skips the marker refresh below, so markers first appear
                    // on a later refresh such as switchToBasicState.
                    return;
                }
                googleMap.setMyLocationEnabled(true);
                // A fix may already exist if the retained instance got one before this view was
                // recreated. On a first start it is usually still null, so the camera is left
                // where it is.
                if (userLocation != null) {
                    LatLng position = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(position)
                            .zoom(12).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
                refereshButtonsAndMap();
            }
        });
        setButtons();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // super runs first on resume, while the map is paused before super on pause, so the map is
        // only active inside the fragment's resumed span.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    /**
     * The map view, with its location layer, goes with the view; a recreated view makes a new one.
     */
    @Override
    public void onDestroyView() {
        mMapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * getTeeTypes decides which buttons appear at all, including the green ones; a type missing
     * from the list hides its button. Each visible button shows an ok or bad icon on its right
     * side, depending on whether currentHole already has that position.
     */
    private void setButtons() {
        List<HoleData.HoleLocationType> holeLocationTypes = holesDataManager.getTeeTypes();
        yellowButton.setVisibility(holeLocationTypes.contains(HoleData.HoleLocationType.YELLOW) ? View.VISIBLE : View.GONE);
        redButton.setVisibility(holeLocationTypes.contains(HoleData.HoleLocationType.RED) ? View.VISIBLE : View.GONE);
        blueButton.setVisibility(holeLocationTypes.contains(HoleData.HoleLocationType.BLUE) ? View.VISIBLE : View.GONE);
        blackButton.setVisibility(holeLocationTypes.contains(HoleData.HoleLocationType.BLACK) ? View.VISIBLE : View.GONE);
        whiteButton.setVisibility(holeLocationTypes.contains(HoleData.HoleLocationType.WHITE) ? View.VISIBLE : View.GONE);
        greenStartButton.setVisibility(holeLocationTypes.contains(HoleData.HoleLocationType.GREEN_START) ? View.VISIBLE : View.GONE);
        greenCenterButton.setVisibility(holeLocationTypes.contains(HoleData.HoleLocationType.GREEN_CENTER) ? View.VISIBLE : View.GONE);
        greenEndButton.setVisibility(holeLocationTypes.contains(HoleData.HoleLocationType.GREEN_END) ? View.VISIBLE : View.GONE);

        yellowButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, currentHole.getPosition(HoleData.HoleLocationType.YELLOW) != null ? R.drawable.status_ok : R.drawable.status_bad, 0);
        redButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, currentHole.getPosition(HoleData.HoleLocationType.RED) != null ? R.drawable.status_ok : R.drawable.status_bad, 0);
        blueButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, currentHole.getPosition(HoleData.HoleLocationType.BLUE) != null ? R.drawable.status_ok : R.drawable.status_bad, 0);
        blackButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, currentHole.getPosition(HoleData.HoleLocationType.BLACK) != null ? R.drawable.status_ok : R.drawable.status_bad, 0);
        whiteButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, currentHole.getPosition(HoleData.HoleLocationType.WHITE) != null ? R.drawable.status_ok : R.drawable.status_bad, 0);
        greenStartButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, currentHole.getPosition(HoleData.HoleLocationType.GREEN_START) != null ? R.drawable.status_ok : R.drawable.status_bad, 0);
        greenCenterButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, currentHole.getPosition(HoleData.HoleLocationType.GREEN_CENTER) != null ? R.drawable.status_ok : R.drawable.status_bad, 0);
        greenEndButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, currentHole.getPosition(HoleData.HoleLocationType.GREEN_END) != null ? R.drawable.status_ok : R.drawable.status_bad, 0);
    }

    /**
     * Rebuilds buttons and markers before showing the summary again, so the markers cleared by the
     * picker come back.
     */
    private void switchToBasicState() {
        refereshButtonsAndMap();
        summaryWrap.setVisibility(View.VISIBLE);
        focusIcon.setVisibility(View.GONE);
        selectionWrap.setVisibility(View.GONE);
        layoutState = LayoutState.BASIC;
    }

    private void switchToMapPickerState() {
        // All markers are removed while picking. switchToBasicState redraws them. The map may not
        // be ready yet.
        if (googleMap != null) {
            googleMap.clear();
        }
        // INVISIBLE rather than GONE keeps the summary's space, so the map area does not change
        // size and the picked centre stays where the user aimed.
        summaryWrap.setVisibility(View.INVISIBLE);
        focusIcon.setVisibility(View.VISIBLE);
        selectionWrap.setVisibility(View.VISIBLE);
        layoutState = LayoutState.MAP;
    }

    private enum LayoutState {BASIC, MAP}

    /**
     * Holds the hole, the new position and its type as final fields, so the post uses the values
     * from the moment of the request. The String parameters are not used.
     */
    private class UpdateDataForHoleTask extends AsyncTask<String, Void, Boolean> {

        private final HoleData hole;
        private final PositionInfo positionInfo;
        private final HoleData.HoleLocationType type;

        public UpdateDataForHoleTask(HoleData hole, PositionInfo positionInfo, HoleData.HoleLocationType type) {
            this.hole = hole;
            this.positionInfo = positionInfo;
            this.type = type;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The hole is addressed by its course partition id and hole number. The proxy's
                // result becomes the success flag that onPostExecute checks.
                return new TeeTimeRestClientProxy().postHoleDefinitionForEntity(hole.getIdCoursePartition(), hole.getHoleNumber(), positionInfo, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception from the call is logged and reported as false, so the caller shows the
            // failure toast instead of crashing.
            return false;
        }
    }
}
