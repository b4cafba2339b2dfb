/*
 * Loads images by URL into ImageViews with Glide, showing good_logo as a placeholder until the
 * image arrives. Both loaders do nothing when the context is null or is an Activity that is
 * already destroyed, because Glide rejects a load started for a destroyed Activity.
 */
package com.tortarel.JustErp.lib.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoaderManager {


    public static void loadImage(Context context, String url, ImageView v) {
        // Passing 0 for width and height skips the override, so Glide sizes the image to the view.
        loadImage(context, url, v, 0, 0);
    }

    public static void loadImage(Context context, String url, ImageView v, int width, int height) {
        if (context != null) {
            if (context instanceof Activity && assertIsDestroyed((Activity) context)) {
                return;
            }
            RequestOptions requestOptions = new RequestOptions();
            if (width > 0 && height > 0) {
                requestOptions.override(width, height);
            }
            requestOptions.placeholder(R.drawable.good_logo);

            Glide.with(context).load(url).apply(requestOptions).into(v);
        }
    }

    public static void loadRounderCornerImage(Context context, String url, ImageView v, int radius) {
        if (context != null) {
            if (context instanceof Activity && assertIsDestroyed((Activity) context)) {
                return;
            }
            RoundedCorners roundedCorners = new RoundedCorners(radius);
            // Decodes at 300 by 300 pixels whatever the view size, then rounds the corners with a
            // radius in pixels.
            RequestOptions requestOptions = RequestOptions.bitmapTransform(roundedCorners).override(300, 300);
            requestOptions.placeholder(R.drawable.good_logo);
            Glide.with(context).load(url).apply(requestOptions).into(v);

        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean assertIsDestroyed(Activity activity) {
        // isDestroyed exists only from API 17, so on older devices this returns false and the load
        // goes ahead.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }
}
