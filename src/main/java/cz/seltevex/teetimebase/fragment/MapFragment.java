package cz.seltevex.teetimebase.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.seltevex.teetimebase.activity.courses.DetailActivity;
import cz.seltevex.teetimebase.datasource.CourseDataSource;
import cz.seltevex.teetimebase.model.Course;

import java.util.HashMap;
import java.util.Map;

/**
 * Map of the courses that pass the guide filter. Tapping a course marker opens its detail.
 */
public class MapFragment extends SupportMapFragment {

    private GoogleMap map;
    /**
     * Asked for by moveMap; applied as soon as the map is ready.
     */
    private CameraPosition cameraPosition;
    /**
     * Course id by marker id.
     */
    private Map<String, Integer> courseIds = new HashMap<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("courseIdKey", courseIds.get(marker.getId()));
                        startActivity(intent);
                        return true;
                    }
                });
                if (cameraPosition != null) {
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
                setUpMap();
            }
        });
    }

    @Override
    public void onDestroyView() {
        map = null;
        super.onDestroyView();
    }

    /**
     * Puts a marker on every course in the local database that the guide filter lets through.
     * Before the map is ready this does nothing; the map is set up once it is.
     */
    public void setUpMap() {
        if (map == null) {
            return;
        }
        map.clear();
        courseIds.clear();
        Context context = getActivity().getApplicationContext();
        CourseDataSource dataSource = new CourseDataSource(context);
        dataSource.open();
        for (Course course : dataSource.getCourses(CourseDataSource.buildFilterWhere(context))) {
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(course.getLat(), course.getLng()))
                    .title(course.getName()));
            courseIds.put(marker.getId(), course.getId());
        }
        dataSource.close();
    }

    public void moveMap(double latitude, double longitude, int zoom) {
        cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude))
                .zoom(zoom)
                .build();
        if (map != null) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }
}
