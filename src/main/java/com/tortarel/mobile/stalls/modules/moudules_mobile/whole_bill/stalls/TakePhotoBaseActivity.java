/*
 * Holds one lazily created TakePhoto and forwards onCreate, onSaveInstanceState and
 * onActivityResult to it before calling super, so the library restores its state and receives
 * camera and gallery results. Those results come back through the three callbacks at the bottom of
 * the class. The picture menu popup is built once and reused. onClick reacts only to the popup's
 * own buttons, so subclasses can route all of their clicks through super.onClick safely.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.TResult;
import com.tortarel.mobile.stalls.utils.TakePhotoHelper;

import java.io.File;

/**
 * Base of screens that take a picture with the camera or pick one from the gallery through the
 * TakePhoto library. showChoosePicWindow opens a bottom menu (拍照 / 从相册选择 / 取消); the result
 * arrives in takeSuccess / takeFail / takeCancel. A subclass sets takePhotoHelper from
 * getTakePhoto() in onCreate and calls super.onClick for its clicks.
 */
public class TakePhotoBaseActivity extends ErpBaseActivity implements TakePhoto.TakeResultListener, View.OnClickListener {
    /**
     * takePhotoHelper is null until the subclass sets it; tapping 拍照 or 从相册选择 before that throws a
     * NullPointerException.
     */
    public TakePhotoHelper takePhotoHelper;
    private TakePhoto takePhoto;
    private PopupWindow choosePicWindow;
    private Button btnCamera, btnGallery, btnCancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the library restores its saved state before
        // ErpBaseActivity.onCreate and the rest of the subclass onCreate run.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The library gets the result first so that it can finish the capture or pick and report
        // it through takeSuccess, takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // The activity serves as both the library's host and its result listener.
            takePhoto = new TakePhotoImpl(this, this);
        }
        return takePhoto;
    }

    /** 底部弹出选图方式 */
    public void showChoosePicWindow(View parent) {
        // The window and its three buttons are made on the first call only. Later calls just show
        // the same window again.
        if (choosePicWindow == null) {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.WHITE);
            btnCamera = addButton(layout, "拍照");
            btnGallery = addButton(layout, "从相册选择");
            btnCancel = addButton(layout, "取消");
            choosePicWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // Without a background drawable the focusable popup would not close on an outside
            // touch or the back key.
            choosePicWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        choosePicWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private Button addButton(LinearLayout layout, String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(this);
        layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view, or clicks that arrive before the popup exists, do nothing
        // here.
        if (choosePicWindow == null || (v != btnCamera && v != btnGallery && v != btnCancel)) {
            return;
        }
        // The popup is dismissed before the camera or gallery is launched, and 取消 only dismisses
        // it.
        choosePicWindow.dismiss();
        if (v == btnCamera) {
            // getExternalCacheDir returns null when external storage is unavailable, so the
            // internal cache is used instead.
            File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
            // The millisecond timestamp gives each shot a new file, for example
            // takephoto/1700000000000.jpg. TakePhotoHelper creates the folder.
            takePhotoHelper.takePhoto(new File(dir, "takephoto/" + System.currentTimeMillis() + ".jpg"));
        } else if (v == btnGallery) {
            takePhotoHelper.pickPhoto();
        }
    }

    @Override
    public void takeSuccess(TResult result) {
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // The library's failure message is shown as it is. Subclasses override this to react in
        // other ways.
        showToast(msg);
    }

    @Override
    public void takeCancel() {
    }
}
