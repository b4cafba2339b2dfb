/*
 * Market id and name pair; toString returns the name.
 */
package com.tortarel.mobile.stalls.modules.set.shop;

public class MarkPlacesModel {
    public String MarketId;
    public String MarketName;

    @Override
    public String toString() {
        return MarketName;
    }
}
