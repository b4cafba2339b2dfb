/*
 * Shows one image full screen from the imgurl extra, asking for a 480x480 version of a thumbnail
 * url, and closes when the image is tapped.
 */
package com.tortarel.mobile.stalls;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.mobile.stalls.base.BaseActivity;

public class ShowImageActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);

        ImageView fullSkuImg = (ImageView) findViewById(R.id.sku_full_img);

        // Only the size tokens 64x64 and 60x60 are rewritten, e.g. "p_64x64.jpg" becomes
        // "p_480x480.jpg"; other urls load unchanged.
        String image=this.getIntent().getExtras().getString("imgurl")
                .replace("64x64","480x480")
                .replace("60x60","480x480");

        // Load errors are printed and the activity stays open.
        try {
            ImageLoaderManager.loadImage(mBaseContext,image,fullSkuImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        fullSkuImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }


}
