package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild;

import java.io.Serializable;

/**
 * A distributor choice. value is the distributor id sent to the server (the walk-in guest id for
 * "散客"), text is the name shown.
 */
public class DrpModel implements Serializable {
    public String value;
    public String text;

    public DrpModel() {
    }

    public DrpModel(String value, String text) {
        this.value = value;
        this.text = text;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setText(String text) {
        this.text = text;
    }
}
