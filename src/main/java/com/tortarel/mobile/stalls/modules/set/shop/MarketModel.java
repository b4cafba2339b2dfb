/*
 * Groups market places under DoMain, which toString returns as its text.
 */
package com.tortarel.mobile.stalls.modules.set.shop;

import java.util.ArrayList;

public class MarketModel {

    public String DoMain;
    public ArrayList<MarkPlacesModel> MarkPlaces;

    @Override
    public String toString() {
        return DoMain;
    }
}
