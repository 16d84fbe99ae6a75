/*
 * Orders stores by their stored distance from the current position, nearest first.
 */
package com.appspot.khubite.sgsupermarket.comparator;

import com.appspot.khubite.sgsupermarket.entity.Store;

import java.util.Comparator;

public class StoreDistanceComparator implements Comparator<Store> {


    @Override
    public int compare(Store store1, Store store2) {

        return Double.compare(store1.getDistanceFromCurrent(), store2.getDistanceFromCurrent());
    }
}
