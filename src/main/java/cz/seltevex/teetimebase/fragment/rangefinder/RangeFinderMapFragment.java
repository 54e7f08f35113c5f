/*
 * Draws a satellite map for one golf hole: a tee marker, a green marker, a white line from the
 * player (or the green) to the green, and floating labels with distances to the front, centre and
 * back of the green. Hole data is loaded into a map keyed by hole number, the map is obtained
 * asynchronously, and setUpMap runs initMap (camera, listeners, UI settings) before
 * setUpMapForCurrentHole (markers and line). Location updates, a long click or the menu add one
 * optional draggable hotspot, and refreshPolyline redraws the line and labels from the shared
 * marker fields. Camera position is saved on stop and restored on the next setup.
 */
package cz.seltevex.teetimebase.fragment.rangefinder;

import android.Manifest;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;

import cz.seltevex.teetimebase.R;
import cz.seltevex.teetimebase.model.SettingManager;
import cz.seltevex.teetimebase.model.rangefinder.CourseHolesDataManager;
import cz.seltevex.teetimebase.model.rangefinder.GreenDistance;
import cz.seltevex.teetimebase.model.rangefinder.HoleData;
import cz.seltevex.teetimebase.util.LocationHelper;
import cz.seltevex.teetimebase.util.PermissionHelper;

import java.util.ArrayList;

public class RangeFinderMapFragment extends SupportMapFragment {
    /**
     * Holes keyed by hole number; a missing key means the hole has no data, and most drawing steps
     * are skipped for it.
     */
    SparseArray<HoleData> data = new SparseArray<>();
    Polyline greenLine;
    private GoogleMap mMap;
    private Marker teeMarker;
    private Marker greenMarker;
    /**
     * Stays null until the first location fix, so every path that draws distances checks it first.
     */
    private LatLng playerPosition;
    /**
     * The single optional intermediate target; null means no hotspot, and the menu and long-click
     * listener are switched on that.
     */
    private Marker hotPointMarker;
    private Marker distanceHotPointMarker;
    private Marker distanceGreenMarker;
    /**
     * Starts at hole 1 and is changed only by the hole-picker dialog, whose range is 1 to 18.
     */
    int currentHole = 1;

    /**
     * Copies the cached holes into the sparse array before asking for the map, so the map
     * callbacks can look up the current hole.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        SettingManager settingManager = new SettingManager(this.getContext());


        // get cached data
        for(HoleData hole : CourseHolesDataManager.getInstance().getAllHoles()) {
            // SparseArray.put replaces an existing entry, so if two holes report the same number
            // the later one wins.
            data.put(hole.getHoleNumber(), hole);
        }

        //Set up map
        setUpMapIfNeeded();
    }

    /**
     * Saves the camera target and zoom so initMap can restore the view; values are stored as
     * floats because SharedPreferences has no double setter, and commit writes synchronously.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(mMap != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor prefsEditor = sharedPref.edit();
            prefsEditor
                .putFloat("lastRfMapLatitude", (float)mMap.getCameraPosition().target.latitude)
                .putFloat("lastRfMapLongitude", (float)mMap.getCameraPosition().target.longitude)
                .putFloat("lastRfMapZoom", mMap.getCameraPosition().zoom)
                .commit();
        }
    }

    /**
     * Drops the map reference with the view, so the next setUpMapIfNeeded fetches a fresh map
     * through getMapAsync instead of touching the old one.
     */
    @Override
    public void onDestroyView() {
        mMap = null;
        super.onDestroyView();
    }

    /**
     * Obtains the map asynchronously if it is not available yet, then sets it up.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    if (mMap != null) {
                        setUpMap();
                    }
                }
            });
        } else {
            setUpMap();
        }
    }

    /**
     * Clears the map, restores the camera and installs the location, drag, click and long-click
     * listeners; setUpMapForCurrentHole must run afterwards because this clears every marker the
     * other method relies on.
     */
    private void initMap() {
        mMap.clear();
        //Map settings
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (data.get(currentHole) != null) {
            // The tee of the chosen colour is the fallback target, used only when no camera
            // position was saved yet; zoom falls back to 13.
            float lastLat = sharedPref.getFloat("lastRfMapLatitude", (float) this.getTeeActualCoords().latitude);
            float lastLon = sharedPref.getFloat("lastRfMapLongitude", (float) this.getTeeActualCoords().longitude);
            float lastZoom = sharedPref.getFloat("lastRfMapZoom", 13);

            LatLng lastCameraPosition = new LatLng(lastLat, lastLon);

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(lastCameraPosition)
                    .zoom(lastZoom)
                    .build();
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else {
            // Without data for this hole the camera is left as is and only a long toast is shown;
            // the listeners are still installed below.
            Toast.makeText(getContext(), "Funkce není dostupná pro tuto jamku", Toast.LENGTH_LONG).show();
        }

        // On the first fix the camera is fitted to player and green; later fixes only update the
        // position and redraw.
        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                //if first run
                if (playerPosition == null) {
                    playerPosition = new LatLng(location.getLatitude(), location.getLongitude());
                    focusPlayerAndGreen();
                } else {
                    playerPosition = new LatLng(location.getLatitude(), location.getLongitude());
                }

                // The hotspot is removed once the player is more than 5 closer to the green centre
                // than the hotspot is, e.g. player 140, hotspot 150 gives -10, which is below -5,
                // so the player has passed it and the line goes straight to the green again.
                if (data.get(currentHole) != null) {
                    distanceGreenMarker.showInfoWindow();
                    //Check if player already on hotspot
                    if (hotPointMarker != null &&
                            (data
                                    .get(currentHole)
                                    .distanceToGreen(playerPosition)
                                    .getCenter() -
                                    data
                                            .get(currentHole)
                                            .distanceToGreen(hotPointMarker.getPosition())
                                            .getCenter()) < -5) {
                        removeHotPoint();
                    } else {
                        refreshPolyline();
                    }
                }

            }

        });
        // Only the hotspot is made draggable, so the dragged marker's position is copied into
        // hotPointMarker and the line and labels follow it live.
        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                // The location and zoom buttons are hidden for the duration of the drag and
                // restored in onMarkerDragEnd.
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                mMap.getUiSettings().setZoomControlsEnabled(false);
                hotPointMarker.setPosition(marker.getPosition());
            }

            @Override
            public void onMarkerDrag(Marker marker) {

                hotPointMarker.setPosition(marker.getPosition());
                refreshPolyline();
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                hotPointMarker.setPosition(marker.getPosition());
                refreshPolyline();
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.getUiSettings().setZoomControlsEnabled(true);
            }
        });

        // Tapping the hotspot removes it; tapping any other marker does nothing.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (hotPointMarker != null && marker.getId().equals(hotPointMarker.getId())) {
                    removeHotPoint();
                }
                // Returning true consumes the tap, so the map skips its default centring and
                // info-window behaviour.
                return true;
            }
        });
        //Map listeners
        mMap.setOnMapLongClickListener(new MapLongClickListerner());
        //UiSettings
        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setCompassEnabled(true);
        uiSettings.setZoomControlsEnabled(true);
        //My location layer only with location permission
        if (hasPermission()) {
            // The my-location layer is what drives onMyLocationChange; without the permission no
            // fix arrives and playerPosition stays null.
            try {
                //Current location to player
                mMap.setMyLocationEnabled(true);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Maps the tee setting name to a number and then to a HoleLocationType; any unrecognised name
     * ends in the default branch, which uses the yellow tee, so the result is never left
     * unassigned.
     */
    private LatLng getTeeActualCoords() {
        SettingManager settingManager = new SettingManager(this.getContext());
        int teeType = -1;
        switch (settingManager.getOwnGameTee()) {
            case "WHITE":
                teeType = 4;
                break;
            case "YELLOW":
                teeType = 1;
                break;
            case "BLUE":
                teeType = 3;
                break;
            case "RED":
                teeType = 2;
                break;
            case "BLACK":
                teeType = 5;
                break;
        }
        LatLng latLng;
        switch (teeType) {
            case 1:
                latLng = data.get(currentHole).getPosition(HoleData.HoleLocationType.YELLOW).getCoords();
                break;
            case 2:
                latLng = data.get(currentHole).getPosition(HoleData.HoleLocationType.RED).getCoords();
                break;
            case 3:
                latLng = data.get(currentHole).getPosition(HoleData.HoleLocationType.BLUE).getCoords();
                break;
            case 4:
                latLng = data.get(currentHole).getPosition(HoleData.HoleLocationType.WHITE).getCoords();
                break;
            case 5:
                latLng = data.get(currentHole).getPosition(HoleData.HoleLocationType.BLACK).getCoords();
                break;
            default:
                latLng = data.get(currentHole).getPosition(HoleData.HoleLocationType.YELLOW).getCoords();
                break;
        }
        return latLng;
    }

    /**
     * Removes the hotspot and its distance label, then re-enables long click so a new hotspot can
     * be placed, and refreshes the menu so the add item shows again.
     */
    private void removeHotPoint() {
        if (hotPointMarker != null) {
            hotPointMarker.remove();
        }
        hotPointMarker = null;
        mMap.setOnMapLongClickListener(new MapLongClickListerner());
        if (distanceHotPointMarker != null) {
            distanceHotPointMarker.remove();
            distanceHotPointMarker = null;
        }

        // Redraws with hotPointMarker already null, so the line goes straight from player to
        // green.
        refreshPolyline();
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Has no effect when a hotspot already exists, so at most one exists at a time.
     */
    private void addHotPoint(LatLng latLng) {
        if (hotPointMarker == null) {
            hotPointMarker = addMarkerToMap(latLng, "", R.drawable.ic_circle, 1000);
            hotPointMarker.setAnchor(0.5f, 0.5f);
            hotPointMarker.setDraggable(true);
            refreshPolyline();
            // Long click is switched off while a hotspot exists; removeHotPoint and
            // setUpMapForCurrentHole install it again.
            mMap.setOnMapLongClickListener(null);
        }
        getActivity().invalidateOptionsMenu();
    }


    private void refreshPolyline() {
        // No-op until setUpMapForCurrentHole has drawn the line, when the hole has no data, or
        // before the first location fix.
        if (greenLine != null && data.get(currentHole) != null && playerPosition != null) {
            //Add hotspot
            greenLine.setPoints(new ArrayList<LatLng>() {{
                // The line runs player, then hotspot if present, then green, so with a hotspot it
                // has three points and without one it has two.
                add(playerPosition);
                if (hotPointMarker != null) {
                    add(hotPointMarker.getPosition());
                }
                add(greenMarker.getPosition());
            }});
            //Refresh distance
            IconGenerator iconFact = new IconGenerator(getContext());
            iconFact.setColor(Color.BLACK);
            iconFact.setTextAppearance(R.style.iconGenTextLight);
            GreenDistance greenDistance;
            if (hotPointMarker != null) {
                // The hotspot label is created lazily and hidden until its icon and position are
                // set below, so a blank marker is never shown.
                if (distanceHotPointMarker == null) {
                    distanceHotPointMarker = addMarkerToMap(hotPointMarker.getPosition(), "", R.drawable.ic_action_location, 500);
                    distanceHotPointMarker.setVisible(false);
                }
                greenDistance = data.get(currentHole).distanceToGreen(hotPointMarker.getPosition());
                distanceGreenMarker.setPosition(LocationHelper.calcCenter(greenMarker.getPosition(), hotPointMarker.getPosition()));
                // Shows the player-to-hotspot distance rounded to a whole number, e.g. 87.6
                // becomes "88 m", placed midway between hotspot and player.
                Bitmap icon = iconFact.makeIcon(String.format("%s m", String.valueOf(Math.round(LocationHelper.distanceBetween(playerPosition, hotPointMarker.getPosition())))));
                distanceHotPointMarker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
                distanceHotPointMarker.setPosition(LocationHelper.calcCenter(hotPointMarker.getPosition(), playerPosition));
                distanceHotPointMarker.setVisible(true);
            } else {
                greenDistance = data.get(currentHole).distanceToGreen(playerPosition);
                distanceGreenMarker.setPosition(LocationHelper.calcCenter(greenMarker.getPosition(), playerPosition));
            }
            // Adds one line for each green point the hole defines; with start 152.4 and centre
            // 160.5 but no end, the label reads "Začátek: 152 m" and "Střed: 161 m" (Math.round
            // rounds .5 up).
            StringBuilder stringBuilder = new StringBuilder();
            if (data.get(currentHole).getGreenStart() != null) {
                stringBuilder.append(String.format("Začátek: %s m\r\n", String.valueOf(Math.round(greenDistance.getStart()))));
            }

            if (data.get(currentHole).getGreenCenter() != null) {
                stringBuilder.append(String.format("Střed: %s m\r\n", String.valueOf(Math.round(greenDistance.getCenter()))));
            }
            if (data.get(currentHole).getGreenEnd() != null) {
                stringBuilder.append(String.format("Konec: %s m", String.valueOf(Math.round(greenDistance.getEnd()))));
            }

            Bitmap icon = iconFact.makeIcon(stringBuilder.toString());
            distanceGreenMarker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
        }
    }

    /**
     * Needs both an attached activity and a ready map; hole changes also come through here, so
     * listeners are reinstalled each time.
     */
    public void setUpMap() {
        if (getActivity() != null && mMap != null) {
            initMap();
            setUpMapForCurrentHole();
        }
    }

    /**
     * Rebuilds all markers and the line for currentHole after clearing the map.
     */
    public void setUpMapForCurrentHole() {
        if (getActivity() != null && mMap != null) {
            mMap.clear();
            // mMap.clear() has already removed these markers from the map, so their references are
            // reset to avoid refreshPolyline and the menu treating them as live.
            hotPointMarker = null;
            distanceHotPointMarker = null;
            mMap.setOnMapLongClickListener(new MapLongClickListerner());
            if (data.get(currentHole) != null) {
                HoleData holeData = data.get(currentHole);
                //Add points
                createTeeMarker(holeData);
                createGreenMarker(holeData);
                //Add green line
                LatLng startPoint;
                // Before the first fix the line starts and ends at the green, giving a zero-length
                // line until a location arrives.
                if (playerPosition == null) {
                    startPoint = getCoordsForGreen(holeData);
                } else {
                    startPoint = playerPosition;
                }
                greenLine = addPolylineToMap(startPoint, getCoordsForGreen(holeData));

                createDistanceGreenMarker(holeData);
                //Is player position enabled?
                if (playerPosition != null) {
                    focusPlayerAndGreen();
                } else {
                    // Without a player position the camera moves to the green only, keeping the
                    // current zoom.
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(greenMarker.getPosition()));
                }
            }
        }
    }

    /**
     * The label marker for green distances starts at the green and is moved and given text by
     * refreshPolyline; z-index 2 keeps it above the tee and green markers.
     */
    private void createDistanceGreenMarker(HoleData holeData) {
            distanceGreenMarker = addMarkerToMap(getCoordsForGreen(holeData), "", R.drawable.ic_action_location, 2);
    }

    /**
     * The green pin is anchored at its bottom centre so the pin tip sits on the green coordinates.
     */
    private void createGreenMarker(HoleData holeData) {
        greenMarker = addMarkerToMap(getCoordsForGreen(holeData), String.valueOf(currentHole), R.drawable.pin_9, 1);
        greenMarker.setAnchor(0.5f, 1);
    }

    /**
     * Uses a numbering separate from getTeeActualCoords to pick a colour resource for the chosen
     * tee; an unknown name falls to the default and gets yellow, matching the yellow-tee fallback
     * for the position.
     */
    private void createTeeMarker(HoleData holeData) {
        int teeType = -1;

        int color = -1;
        SettingManager settingManager = new SettingManager(this.getContext());
        switch (settingManager.getOwnGameTee()) {
            case "WHITE":
                teeType = 3;
                break;
            case "YELLOW":
                teeType = 1;
                break;
            case "BLUE":
                teeType = 0;
                break;
            case "RED":
                teeType = 2;
                break;
            case "BLACK":
                teeType = 4;
                break;
        }
        switch (teeType) {
            case 0:
                color = R.color.blue;
                break;
            case 1:
                color = R.color.yellow;
                break;
            case 2:
                color = R.color.red;
                break;
            case 3:
                // white tee uses the platform white color resource
                color = android.R.color.white;
                break;
            case 4:
                color = R.color.black;
                break;
            default:
                color = R.color.yellow;
                break;
        }
        teeMarker = addColoredMarkerToMap(getTeeActualCoords(), "", color, 1);
        teeMarker.setAnchor(0.5f, 1);

    }

    /**
     * Uses the green centre when defined, otherwise averages start and end, e.g. latitudes 50.000
     * and 50.002 give 50.001; when the centre is missing both start and end must be present.
     */
    private LatLng getCoordsForGreen(HoleData holeData) {
        LatLng latLng;
        if (holeData.getGreenCenter() == null) {
            latLng = new LatLng(
                    (holeData.getGreenEnd().getCoords().latitude + holeData.getGreenStart().getCoords().latitude) / 2,
                    (holeData.getGreenEnd().getCoords().longitude + holeData.getGreenStart().getCoords().longitude) / 2);
        } else {
            latLng = holeData.getGreenCenter().getCoords();
        }
        return latLng;
    }

    /**
     * Fits both the green and the player on screen; greenMarker must already exist, which
     * setUpMapForCurrentHole ensures before the first call.
     */
    private void focusPlayerAndGreen() {
        if (data.get(currentHole) != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            //the include method will calculate the min and max bound.
            builder.include(greenMarker.getPosition());
            builder.include(playerPosition);
            // The 100 is padding in pixels kept between the bounds and the map edge.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
        }
    }

    /**
     * The z-index sets stacking order: hotspot 1000 sits above its label 500, which sits above the
     * green label 2 and the tee and green markers at 1.
     */
    private Marker addMarkerToMap(LatLng location, String title, int iconRes, int index) {
        MarkerOptions markerOption = new MarkerOptions()
                .position(location)
                .icon(BitmapDescriptorFactory.fromResource(iconRes))
                .zIndex(index);
        return mMap.addMarker(markerOption);
    }

    /**
     * Builds a bubble icon filled with the given colour resource; with an empty title it is a
     * plain coloured marker.
     */
    private Marker addColoredMarkerToMap(LatLng location, String title, int color, int index) {
        IconGenerator iconFact = new IconGenerator(getContext());
        iconFact.setColor(ContextCompat.getColor(getContext(), color));
        iconFact.setTextAppearance(R.style.iconGenTextLight);
        Bitmap icon = iconFact.makeIcon(title);
        MarkerOptions markerOption = new MarkerOptions()
                .position(location)
                .icon(BitmapDescriptorFactory.fromBitmap(icon))
                .zIndex(index);
        return mMap.addMarker(markerOption);

    }

    /**
     * Always starts as a two-point line; refreshPolyline replaces the points later, including a
     * third one for the hotspot.
     */
    private Polyline addPolylineToMap(LatLng from, LatLng to) {
        PolylineOptions line = new PolylineOptions()
                .add(from, to)
                .color(Color.WHITE)
                .width(7);
        return mMap.addPolyline(line);
    }

    private boolean hasPermission() {
        return PermissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }


    /**
     * Shows exactly one of the add and remove hotspot items, and writes the current hole number
     * into the hole-picker title; invalidateOptionsMenu calls elsewhere trigger this.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if(hotPointMarker == null) {
            menu.findItem(R.id.action_add_hotpoint).setVisible(true);
            menu.findItem(R.id.action_remove_hotpoint).setVisible(false);
        } else {
            menu.findItem(R.id.action_add_hotpoint).setVisible(false);
            menu.findItem(R.id.action_remove_hotpoint).setVisible(true);
        }
        menu.findItem(R.id.action_choose_hole).setTitle(String.format(getString(R.string.hole_number), currentHole));

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        menuInflater.inflate(R.menu.rangefinder, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);

        // Without this the options menu callbacks below would never be called for this fragment.
        setHasOptionsMenu(true);

        return mapView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Add hotspot to middle
        if (item.getItemId() == R.id.action_add_hotpoint) {
            // A menu-added hotspot is placed midway between the player and the green, so it needs
            // a fix, a green marker and hole data.
            if (playerPosition != null && greenMarker != null && data.get(currentHole) != null) {
                addHotPoint(LocationHelper.calcCenter(playerPosition, greenMarker.getPosition()));
            }
        }
        //Remove hotspot
        if (item.getItemId() == R.id.action_remove_hotpoint) {
            removeHotPoint();

        }
        if (item.getItemId() == R.id.action_choose_hole) {
            //custom dialog
            final Dialog dialog = new Dialog(getContext());
            dialog.setTitle("NumberPicker");
            dialog.setContentView(R.layout.number_picker_dialog_rangefinder);

            Button setButton = (Button) dialog.findViewById(R.id.setButton);
            final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
            // Limits the picker to holes 1 to 18 without wrapping and starts it on the current
            // hole.
            numberPicker.setMaxValue(18);
            numberPicker.setMinValue(1);
            numberPicker.setValue(currentHole);
            numberPicker.setWrapSelectorWheel(false);
            setButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updating the hole first means the menu title and the rebuilt map both read
                    // the new value.
                    currentHole = numberPicker.getValue();
                    dialog.dismiss();
                    getActivity().invalidateOptionsMenu();
                    setUpMapIfNeeded();
                }
            });
            dialog.show();

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Listeners
     */
    class MapLongClickListerner implements GoogleMap.OnMapLongClickListener {

        @Override
        public void onMapLongClick(LatLng latLng) {
            addHotPoint(latLng);
        }
    }

}
