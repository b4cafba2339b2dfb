/* Stand-in for the PictureSelector entry point (the library is not served by any registry): create(Activity|Fragment)
 * starts a PictureSelectionModel chain whose forResult opens PicturePickerActivity; obtainMultipleResult reads the
 * picked files back from the result Intent (empty list when there is none). Only the members the app calls. */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private final Activity activity;
    private final Fragment fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment.getActivity(), fragment);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType);
    }

    /** 用系统播放器打开视频（本地路径或网址） */
    public void externalPictureVideo(String path) {
        Uri uri = path.startsWith("http") || path.startsWith("content:") || path.startsWith("file:")
                ? Uri.parse(path) : Uri.fromFile(new File(path));
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*"));
        } catch (ActivityNotFoundException ignored) {
            // 没有可用的播放器
        }
    }

    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        if (data != null) {
            Object list = data.getSerializableExtra(PictureConfig.EXTRA_RESULT_SELECTION);
            if (list instanceof List) return (List<LocalMedia>) list;
        }
        return new ArrayList<LocalMedia>();
    }

    void startForResult(Intent intent, int requestCode) {
        if (fragment != null) fragment.startActivityForResult(intent, requestCode);
        else activity.startActivityForResult(intent, requestCode);
    }

    Activity getActivity() {
        return activity;
    }
}
