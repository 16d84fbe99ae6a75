/*
 * Keeps the six views of one inflated ad row as public fields, which code that binds an ad reads
 * and wires directly; every lookup runs once, in the constructor.
 */
package com.appspot.khubite.sgsupermarket;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one ad card, looked up once so binding does not repeat findViewById.
 */
public class AdsRecyclerViewHolder extends RecyclerView.ViewHolder {
    public TextView titleTextView;
    public TextView descTextView;
    public Button shareButton;
    public Button viewButton;
    public CardView adsCardView;
    public ImageView posterImageView;

    /**
     * The view passed in must come from a layout that holds all six ids. An id it lacks leaves
     * that field null, and a view of another type makes its cast throw ClassCastException.
     */
    public AdsRecyclerViewHolder(View adsRecycleView) {
        super(adsRecycleView);

        titleTextView = (TextView) adsRecycleView.findViewById(R.id.titleTextView);
        descTextView = (TextView) adsRecycleView.findViewById(R.id.descTextView);
        shareButton = (Button) adsRecycleView.findViewById(R.id.shareButton);
        viewButton = (Button) adsRecycleView.findViewById(R.id.viewButton);
        adsCardView = (CardView) adsRecycleView.findViewById(R.id.adsCardView);
        posterImageView = (ImageView) adsRecycleView.findViewById(R.id.posterImageView);
    }
}
