/*
 * A domain value with its list of markets; toString returns only the domain.
 */
package com.tortarel.mobile.stalls.modules.set;

import java.util.ArrayList;

public class MarketModel {
    public String DoMain;
    public ArrayList<MarkPlacesModel> MarkPlaces;

    @Override
    public String toString() {
        return DoMain;
    }
}
