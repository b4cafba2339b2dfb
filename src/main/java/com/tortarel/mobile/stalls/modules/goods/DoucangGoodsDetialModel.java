/*
 * Holds an item's detail as public fields: ids and names for item, category and brand, a video
 * link, a failure message, detail images and SKUs that each carry a picture and a colour name.
 */
package com.tortarel.mobile.stalls.modules.goods;

import java.util.ArrayList;

public class DoucangGoodsDetialModel {

    public String ItemId;
    public String ItemName;
    public String CategoryId;
    public String CategoryName;
    public String BrandId;
    public String BrandName;
    public String SubName;
    public String VideoUrl;
    public String FailMsg;
    public ArrayList<Sku> Skus;

    public String IId;
    public String PlusStatus;
    public ArrayList<String> DetailImages;

    public class Sku {
        public String Pic;
        public String ColorName;
    }
}
