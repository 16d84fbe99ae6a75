/*
 * Holds one store card's views, looked up once when the holder is built, so the list adapter can
 * refill a recycled row without searching the layout again. The fields are public so the adapter
 * sets them directly.
 */
package com.appspot.khubite.sgsupermarket;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class StoreRecyclerViewHolder extends RecyclerView.ViewHolder {
    public TextView storeTextView;
    public TextView distTextView;
    public TextView addressTextView;
    public CardView cardView;
    public Button reportButton;

    /**
     * Each id must exist in the inflated row layout, or findViewById leaves that field null.
     */
    public StoreRecyclerViewHolder(View storeRecycleView) {
        super(storeRecycleView);

        storeTextView = (TextView) storeRecycleView.findViewById(R.id.storeTextView);
        distTextView = (TextView) storeRecycleView.findViewById(R.id.distTextView);
        addressTextView = (TextView) storeRecycleView.findViewById(R.id.addressTextView);
        cardView = (CardView) storeRecycleView.findViewById(R.id.cardView);
        reportButton = (Button) storeRecycleView.findViewById(R.id.reportButton);
    }
}
