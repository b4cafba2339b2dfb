/*
 * Wraps a TakePhoto and turns on compression once, in the constructor, so camera shots and gallery
 * picks are compressed the same way. It also prepares the output folder before a capture.
 */
package com.tortarel.mobile.stalls.utils;

import android.net.Uri;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;

import java.io.File;

/**
 * TakePhoto 的常用设置：压缩开启（最大 200KB、长边 1280px，不显示压缩进度框），结果用
 * TImage.getCompressPath() 读取。
 */
public class TakePhotoHelper {
    private final TakePhoto takePhoto;

    public TakePhotoHelper(TakePhoto takePhoto) {
        this.takePhoto = takePhoto;
        // 200 * 1024 = 204800 bytes.
        takePhoto.onEnableCompress(CompressConfig.ofDefaultConfig().setMaxSize(200 * 1024).setMaxPixel(1280), false);
    }

    /** 拍照，照片先存到 outFile */
    public void takePhoto(File outFile) {
        // The parent folder, for example takephoto under the cache, is created first so the camera
        // app can write the file.
        if (!outFile.getParentFile().exists()) {
            outFile.getParentFile().mkdirs();
        }
        takePhoto.onPickFromCapture(Uri.fromFile(outFile));
    }

    /** 从相册选一张 */
    public void pickPhoto() {
        takePhoto.onPickFromGallery();
    }
}
