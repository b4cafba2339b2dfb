/* Stand-in for the PictureSelector option chain (the library is not served by any registry): every option is kept;
 * the picker honours the mime type and maxSelectNum/minSelectNum (no camera, crop, compression or preview).
 * Only the members the app calls. */
package com.luck.picture.lib;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class PictureSelectionModel {
    private final PictureSelector selector;
    private final int mimeType;
    private final Map<String, Object> options = new HashMap<String, Object>();

    PictureSelectionModel(PictureSelector selector, int mimeType) {
        this.selector = selector;
        this.mimeType = mimeType;
    }

    private PictureSelectionModel put(String name, Object value) {
        options.put(name, value);
        return this;
    }

    public PictureSelectionModel maxSelectNum(int n) { return put("maxSelectNum", n); }
    public PictureSelectionModel minSelectNum(int n) { return put("minSelectNum", n); }
    public PictureSelectionModel imageSpanCount(int n) { return put("imageSpanCount", n); }
    /**
     * The mode is stored but never read, so a single-selection mode still opens a multi-choice
     * list limited only by maxSelectNum. PictureSelector's single mode lets just one item be
     * picked.
     */
    public PictureSelectionModel selectionMode(int mode) { return put("selectionMode", mode); }
    public PictureSelectionModel theme(int themeStyleId) { return put("theme", themeStyleId); }
    public PictureSelectionModel previewImage(boolean b) { return put("previewImage", b); }
    public PictureSelectionModel previewVideo(boolean b) { return put("previewVideo", b); }
    public PictureSelectionModel enablePreviewAudio(boolean b) { return put("enablePreviewAudio", b); }
    public PictureSelectionModel isCamera(boolean b) { return put("isCamera", b); }
    public PictureSelectionModel imageFormat(String suffix) { return put("imageFormat", suffix); }
    public PictureSelectionModel isZoomAnim(boolean b) { return put("isZoomAnim", b); }
    public PictureSelectionModel setOutputCameraPath(String path) { return put("outputCameraPath", path); }
    public PictureSelectionModel enableCrop(boolean b) { return put("enableCrop", b); }
    public PictureSelectionModel compress(boolean b) { return put("compress", b); }
    public PictureSelectionModel isGif(boolean b) { return put("isGif", b); }
    public PictureSelectionModel compressSavePath(String path) { return put("compressSavePath", path); }
    public PictureSelectionModel glideOverride(int width, int height) { return put("glideOverride", new int[]{width, height}); }
    public PictureSelectionModel withAspectRatio(int x, int y) { return put("aspectRatio", new int[]{x, y}); }
    public PictureSelectionModel cropWH(int width, int height) { return put("cropWH", new int[]{width, height}); }
    public PictureSelectionModel hideBottomControls(boolean b) { return put("hideBottomControls", b); }
    public PictureSelectionModel freeStyleCropEnabled(boolean b) { return put("freeStyleCropEnabled", b); }
    public PictureSelectionModel circleDimmedLayer(boolean b) { return put("circleDimmedLayer", b); }
    public PictureSelectionModel showCropFrame(boolean b) { return put("showCropFrame", b); }
    public PictureSelectionModel showCropGrid(boolean b) { return put("showCropGrid", b); }
    public PictureSelectionModel openClickSound(boolean b) { return put("openClickSound", b); }
    public PictureSelectionModel previewEggs(boolean b) { return put("previewEggs", b); }
    public PictureSelectionModel cropCompressQuality(int q) { return put("cropCompressQuality", q); }
    public PictureSelectionModel minimumCompressSize(int kb) { return put("minimumCompressSize", kb); }
    public PictureSelectionModel synOrAsy(boolean b) { return put("synOrAsy", b); }
    public PictureSelectionModel rotateEnabled(boolean b) { return put("rotateEnabled", b); }
    public PictureSelectionModel scaleEnabled(boolean b) { return put("scaleEnabled", b); }
    public PictureSelectionModel videoQuality(int q) { return put("videoQuality", q); }
    public PictureSelectionModel videoMaxSecond(int s) { return put("videoMaxSecond", s); }
    public PictureSelectionModel videoMinSecond(int s) { return put("videoMinSecond", s); }
    public PictureSelectionModel recordVideoSecond(int s) { return put("recordVideoSecond", s); }
    public PictureSelectionModel isDragFrame(boolean b) { return put("isDragFrame", b); }

    /** 打开 PicturePickerActivity，结果回到 create 时给的 Activity / Fragment */
    public void forResult(int requestCode) {
        Intent intent = new Intent(selector.getActivity(), PicturePickerActivity.class);
        intent.putExtra(PicturePickerActivity.EXTRA_MIME_TYPE, mimeType);
        Object max = options.get("maxSelectNum");
        Object min = options.get("minSelectNum");
        intent.putExtra(PicturePickerActivity.EXTRA_MAX, max instanceof Integer ? (Integer) max : 9);
        intent.putExtra(PicturePickerActivity.EXTRA_MIN, min instanceof Integer ? (Integer) min : 0);
        selector.startForResult(intent, requestCode);
    }
}
