/*
 * Binds stores to cards that show the name, the distance from the current position and the
 * address, and handles taps on them. A card tap does nothing until setGoogleMap supplies a map.
 * Once it does, the camera moves to the store, the panel passed to setSlidingLayout collapses and
 * the store name goes into the shared selected-store label, so both setters are needed before card
 * taps. The report button opens an email app with a fixed recipient and subject, or shows a
 * Snackbar when no app can take it.
 */
package com.appspot.khubite.sgsupermarket.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appspot.khubite.sgsupermarket.R;
import com.appspot.khubite.sgsupermarket.StoreRecyclerViewHolder;
import com.appspot.khubite.sgsupermarket.entity.Store;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Adapter containing list of stores data set
 */
public class StoreRecyclerViewAdapter extends RecyclerView.Adapter<StoreRecyclerViewHolder> {

    // Fields
    private ArrayList<Store> storeList;
    private Context context;
    /**
     * This label belongs to the caller and is shared by all cards, and each card tap writes the
     * chosen store name into it.
     */
    private TextView selectedStoreTextView;
    private GoogleMap googleMap;
    private SlidingUpPanelLayout slidingLayout;

    public StoreRecyclerViewAdapter(Context context, ArrayList<Store> storeList, TextView selectedStoreTextView) {
        this.context = context;
        this.storeList = storeList;
        this.selectedStoreTextView = selectedStoreTextView;
    }

    public void setGoogleMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    public void setSlidingLayout(SlidingUpPanelLayout slidingLayout) {
        this.slidingLayout = slidingLayout;
    }

    @Override
    public StoreRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.store_item_layout, parent, false);
        return new StoreRecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(StoreRecyclerViewHolder holder, final int position) {

        // Set up the cards
        holder.storeTextView.setText(storeList.get(position).getStoreName());
        // Values above 1000 are shown in KM with two decimals, for example 3000 gives "3.00 KM".
        // Exactly 1000 falls to the else branch and shows "1000 M".
        if (storeList.get(position).getDistanceFromCurrent() > 1000) {
            DecimalFormat df = new DecimalFormat("#.00");
            holder.distTextView.setText(df.format(storeList.get(position).getDistanceFromCurrent() / 1000) + " KM");
        } else {
            // The "#" pattern rounds to a whole number with no decimals.
            DecimalFormat df = new DecimalFormat("#");
            holder.distTextView.setText(df.format(storeList.get(position).getDistanceFromCurrent()) + " M");
        }
        // The address goes on one line and "Singapore" with the postal code on a second.
        holder.addressTextView.setText(storeList.get(position).getLocation().getAddress() + "\n" +
                "Singapore " + storeList.get(position).getLocation().getPostalCode());

        // Set up store listeners
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setGoogleMap has been called are ignored.
                if (googleMap != null) {
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(
                            new LatLng(storeList.get(position).getLocation().getLat(), storeList.get(position).getLocation().getLng())).zoom(18).build();
                    // The animation moves to the store's latitude and longitude at zoom 18, close
                    // enough to show the street around its marker.
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                    // Collapse the panel so that to see the marker and text view in front
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    // The name is written only after the camera and panel calls, inside the map
                    // check, so the label stays unchanged while no map is set.
                    selectedStoreTextView.setText(storeList.get(position).getStoreName());
                }
            }
        });

        holder.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the choice to email apps.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:report@mail.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Report Location");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Checking resolveActivity first avoids the ActivityNotFoundException that
                // startActivity throws when no email app is installed.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Snackbar.make requires a view, and no view may have focus, so the
                            // content view is given.
                            Snackbar.make(((Activity) context).findViewById(android.R.id.content), "Unable to send report", Snackbar.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list on each call, so it follows changes the caller
        // makes to that list.
        return storeList.size();
    }
}
