/*
 * Shows one supermarket chain's ads at a time and hands that chain's stores to
 * StoreDetailActivity. onCreate reads two maps, both keyed by chain name, from the starting
 * intent: ads and stores. The spinner offers the ad map's keys in sorted order, and each choice
 * sets selectedStore, which both the ad list and openStores read. The store button measures each
 * store against the last known GPS fix, or the network fix when there is no GPS fix. It sorts the
 * stores by distance and starts the detail screen with the list as an extra.
 */
package com.appspot.khubite.sgsupermarket;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.appspot.khubite.sgsupermarket.adapter.AdsRecyclerViewAdapter;
import com.appspot.khubite.sgsupermarket.commons.Const;
import com.appspot.khubite.sgsupermarket.comparator.StoreDistanceComparator;
import com.appspot.khubite.sgsupermarket.entity.SpecialAd;
import com.appspot.khubite.sgsupermarket.entity.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * Lists the ads of the chain chosen in the spinner and opens that chain's stores, nearest first.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Ads per chain, as the launching intent gives them; its keys are the names the spinner
     * offers.
     */
    private HashMap<String, ArrayList<SpecialAd>> adsMaps;
    /**
     * Stores per chain under the same names, read for the selected chain only when the store
     * button is pressed.
     */
    private HashMap<String, ArrayList<Store>> storeMaps;
    /**
     * Spinner positions index into this list, so position and chain name stay paired.
     */
    private ArrayList<String> storeNames;
    /**
     * Starts as the default chain, which the spinner is set to open on, and then follows each
     * choice.
     */
    private String selectedStore = Const.Store.DEFAULT_STORE;
    private RecyclerView adsRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        adsMaps = (HashMap<String, ArrayList<SpecialAd>>) getIntent().getSerializableExtra("adsMaps");
        storeMaps = (HashMap<String, ArrayList<Store>>) getIntent().getSerializableExtra("storeMaps");
        // The TreeSet sorts the keys; nothing is dropped because map keys are already unique. For
        // example, keys {"b", "a"} give ["a", "b"].
        storeNames = new ArrayList<>(new TreeSet<>(adsMaps.keySet()));

        adsRecyclerView = (RecyclerView) findViewById(R.id.adsRecyclerView);
        adsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        Spinner storeSpinner = (Spinner) findViewById(R.id.storeSpinner);
        storeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, storeNames));
        storeSpinner.setSelection(storeNames.indexOf(selectedStore));
        // The spinner reports its first selection once laid out, and each choice after that
        storeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedStore = storeNames.get(position);
                // A new adapter is built on each choice, so the list shows only the chosen chain's
                // ads and none from the chain before.
                adsRecyclerView.setAdapter(new AdsRecyclerViewAdapter(MainActivity.this, adsMaps.get(selectedStore)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.storeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStores();
            }
        });
    }

    /**
     * Sets each store's distance in metres from the device and sorts them nearest first; with no
     * known location the stores are opened as they came.
     */
    private void openStores() {
        // The list is the map's own, so distances are written to its stores and it is sorted in
        // place; the map keeps the latest order.
        ArrayList<Store> storeList = storeMaps.get(selectedStore);
        android.location.Location current = getLastKnownLocation();
        if (current == null) {
            Toast.makeText(this, Const.Message.NO_LOCATION_ERROR_MSG, Toast.LENGTH_LONG).show();
        } else {
            // One array is reused for every store. distanceBetween writes the distance in metres
            // at index 0, and it adds bearings only when the array is longer.
            float[] distance = new float[1];
            for (Store store : storeList) {
                android.location.Location.distanceBetween(current.getLatitude(), current.getLongitude(),
                        store.getLocation().getLat(), store.getLocation().getLng(), distance);
                store.setDistanceFromCurrent(distance[0]);
            }
            Collections.sort(storeList, new StoreDistanceComparator());
        }

        // The detail screen is started on both paths, so a missing location only skips the
        // sorting.
        Intent intent = new Intent(this, StoreDetailActivity.class);
        intent.putExtra("storeList", storeList);
        startActivity(intent);
    }

    /**
     * Returns null when neither fine nor coarse location is granted. Otherwise it asks the GPS
     * provider first and falls back to the network provider, which can also return null.
     */
    private android.location.Location getLastKnownLocation() {
        // Both checks must fail for the early return, so holding just one of the two permissions
        // still reaches the providers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        android.location.Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
