/*
 * Market id and name; toString returns just the name.
 */
package com.tortarel.mobile.stalls.modules.set;

public class MarkPlacesModel {
    public String MarketId;
    public String MarketName;

    @Override
    public String toString() {
        return MarketName;
    }
}
