/*
 * Shows one list of stores, taken from the "storeList" intent extra, both as clustered map markers
 * and as a scrolling list inside a sliding-up panel. onCreate restores the selected-store title
 * and panel position, builds the list adapter and asks for the map asynchronously. onMapReady then
 * needs location permission before it adds markers and hands the map to the adapter.
 * onSaveInstanceState writes the two values that onCreate reads back.
 */
package com.appspot.khubite.sgsupermarket;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.appspot.khubite.sgsupermarket.adapter.StoreRecyclerViewAdapter;
import com.appspot.khubite.sgsupermarket.commons.googlemaps.MapItem;
import com.appspot.khubite.sgsupermarket.commons.googlemaps.MapRendering;
import com.appspot.khubite.sgsupermarket.entity.Store;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;

public class StoreDetailActivity extends AppCompatActivity implements OnMapReadyCallback, SlidingUpPanelLayout.PanelSlideListener {

    private LinearLayoutManager llManager;
    private RecyclerView rView;
    private StoreRecyclerViewAdapter srAdapter;
    /**
     * Created only in onMapReady, so it stays null until location permission is available.
     */
    private ClusterManager<MapItem> clusterManager;

    private GoogleMap googleMap;
    private ArrayList<Store> storeList;

    private SlidingUpPanelLayout slidingUpPanelLayout;
    private TextView selectedStoreTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow just finishes this screen rather than navigating to a parent.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        selectedStoreTextView = (TextView) findViewById(R.id.selectedStoreTextView);

        // Cast from the Serializable extra; it must be present, since onMapReady iterates it.
        storeList = (ArrayList<Store>) getIntent().getSerializableExtra("storeList");

        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.slidingLayout);
        slidingUpPanelLayout.addPanelSlideListener(this);

        // Only COLLAPSED and EXPANDED are restored; any other saved panel state keeps the layout's
        // default.
        if (savedInstanceState != null) {
            String storeName = savedInstanceState.getString("storeSelectedTitle");
            selectedStoreTextView.setText(storeName);
            if (savedInstanceState.get("panelState").equals("COLLAPSED")) {
                slidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
            } else if (savedInstanceState.get("panelState").equals("EXPANDED")) {
                slidingUpPanelLayout.setPanelState(PanelState.EXPANDED);
            }
        }

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The callback arrives on the main thread, so it cannot run until onCreate has finished
        // building the adapter below.
        mapFragment.getMapAsync(this);

        llManager = new LinearLayoutManager(this);
        rView = (RecyclerView) findViewById(R.id.my_recycler_view);
        rView.setHasFixedSize(true);
        rView.setLayoutManager(llManager);

        srAdapter = new StoreRecyclerViewAdapter(this, storeList, selectedStoreTextView);
        rView.setAdapter(srAdapter);
        srAdapter.setSlidingLayout(slidingUpPanelLayout);
        // Tells the panel which view scrolls, so scrolling the list can be told apart from
        // dragging the panel.
        slidingUpPanelLayout.setScrollableView(rView);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // If permission is missing it is requested and the map is left unset until
        // onRequestPermissionsResult sees it granted.
        if (isLocationPermissionGranted()) {

            try {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                googleMap.setIndoorEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                // setMyLocationEnabled throws SecurityException without permission; the catch
                // below then leaves the map field, cluster manager and markers unset.
                googleMap.setMyLocationEnabled(true);

                MapsInitializer.initialize(this);
                this.googleMap = googleMap;
                LatLng sg = new LatLng(1.352083, 103.819836);
                // The camera starts at a fixed point at zoom 11 before any markers exist.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sg, 11.0f));

                clusterManager = new ClusterManager<>(this, googleMap);
                // The cluster manager listens for camera idle so clusters are recomputed after
                // each pan or zoom; the renderer is set before any items are added.
                googleMap.setOnCameraIdleListener(clusterManager);
                clusterManager.setRenderer(new MapRendering(this, googleMap, clusterManager));

                // One MapItem per store, built from its name, address and latitude/longitude.
                for (Store s : storeList) {
                    MapItem m = new MapItem(s.getStoreName(), s.getLocation().getAddress(), new LatLng(s.getLocation().getLat(), s.getLocation().getLng()));
                    clusterManager.addItem(m);
                }

                // The adapter gets the map only after all markers have been added.
                srAdapter.setGoogleMap(googleMap);

            } catch (SecurityException se) {
                //Location permission is not available
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both keys are read back in onCreate; the panel state is saved by its enum name, for
        // example "COLLAPSED".
        outState.putString("storeSelectedTitle", selectedStoreTextView.getText().toString());
        outState.putString("panelState", slidingUpPanelLayout.getPanelState().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Either fine or coarse location is enough; on API 23 and up, a false return also starts a
     * permission request.
     */
    private boolean isLocationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Request code 1; onRequestPermissionsResult sets the map up once it is granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked; any granted entry, fine or coarse, asks for the map
        // again so onMapReady reruns. An empty result array does nothing.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
                return;
            }
        }
    }

    /**
     * Required by PanelSlideListener; slide and state changes need no handling here.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {

    }
}
