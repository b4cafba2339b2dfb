package com.tortarel.mobile.stalls.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.mobile.stalls.R;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

/**
 * 图片选择类 单例方式
 *
 */

public class PictureSelectorHelper {

    /**
     * There is one shared instance. The static selector keeps the Activity from the latest init,
     * so choosePicture and chooseVedio open from that Activity until init runs again.
     */
    private static PictureSelectorHelper pictureSelector;
    private static PictureSelector selector;
    /**
     * choosePicture and choosePic results come back as PictureConfig.CHOOSE_REQUEST, and video as
     * REQUEST_CODE_PICK_VEDIO. onActivityResult must compare against those.
     */
    public static int REQUEST_CODE_PICK_PIC = 188;
    public static int REQUEST_CODE_PICK_VEDIO = 111;

    /**
     * These are read when init builds dragFrame and on every choosePicture call. Both start at 1,
     * so selection is single until a setter changes them.
     */
    private int maxPicNum = 1;
    private int minPicNum = 1;


    private PictureSelectorHelper() {
    }

    /**
     * synchronized, so two threads calling first at the same time still get one instance.
     */
    public static synchronized PictureSelectorHelper getInstance() {
        if (pictureSelector == null) {
            pictureSelector = new PictureSelectorHelper();
        }
        return pictureSelector;
    }

    /**
     * Must run before the setters, choosePicture and chooseVedio, which use dragFrame or selector.
     * Both stay null until this runs. Listed videos are limited to between 10 and 15 seconds.
     */
    public void init(Activity activity) {
        selector = PictureSelector.create(activity);
        dragFrame = selector.openGallery(PictureMimeType.ofAll())
                .maxSelectNum(maxPicNum)
                .minSelectNum(minPicNum)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(true)
                .isCamera(true)
                .imageFormat(".JPEG")
                .isZoomAnim(true)
                .setOutputCameraPath("/CustomPath")
                .enableCrop(true)
                .compress(true)
                .isGif(true)
                .compressSavePath(DateUtil.timeStamp())
                .glideOverride(150, 150)
                .withAspectRatio(1, 1)
                .hideBottomControls(false)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .openClickSound(true)
                .previewEggs(true)
                .cropCompressQuality(90)  // 裁剪压缩质量 默认90 int
                .minimumCompressSize(100) // 小于xkb的图片不压缩
                .synOrAsy(true) //同步true或异步false 压缩
                .rotateEnabled(false) // 裁剪是否可旋转图片 true or false
                .scaleEnabled(false)
                .videoQuality(1)// 视频质量 [0|1] int
                .videoMaxSecond(15)// 显示多少秒以内的视频或音频
                .videoMinSecond(10)// 显示多少秒以上的视频或音频
                .recordVideoSecond(15);//视频秒数 整型
        dragFrame.isDragFrame(false);
    }


    //设置最大图片数
    public void setMaxPicNum(int maxPicNum) {
        // Changes both the field used by later choosePicture calls and the model init already
        // built.
        this.maxPicNum = maxPicNum;
        dragFrame.maxSelectNum(maxPicNum);
    }

    //设置最小图片数
    public void setMinPicNum(int minPicNum) {
        this.minPicNum = minPicNum;
        dragFrame.minSelectNum(minPicNum);
    }

    PictureSelectionModel dragFrame;

    public void choosePicture() {
        // A new openGallery chain starts here, limited to images. Only maxPicNum applies;
        // minPicNum and the options chained in init are not carried over.
        selector.openGallery(PictureMimeType.ofImage())
                .maxSelectNum(maxPicNum)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Always exactly one video, regardless of maxPicNum.
     */
    public void chooseVedio() {

        selector.openGallery(PictureMimeType.ofVideo())
                .maxSelectNum(1)// 最大图片选择数量 int
                .recordVideoSecond(15)//视频秒数 整型
                .forResult(REQUEST_CODE_PICK_VEDIO);
    }

    /**
     * Builds its own selector from the given Activity, so it needs no init and leaves the shared
     * state untouched.
     */
    public void choosePic(Activity activity, int maxPicNum) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()

                .theme(R.style.picture_default_style)
                .maxSelectNum(maxPicNum)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false

                .isZoomAnim((true))// 动态自定义裁剪动画 true or false
                .compress(true)// 是否压缩 true or false
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .glideOverride(160, 160)// 设置当为单选多选时预览的图片长宽度 int
                .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示 true or false
                .isGif(true)// 是否显示gif图片 true or false
                .openClickSound(true)// 是否开启点击声音 true or false
                .previewEggs(false)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                .cropCompressQuality(90)  // 裁剪压缩质量 默认90 int
                .minimumCompressSize(100) // 小于xkb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    /**
     * Same options as choosePic(Activity, int). The caller's request code lets one screen tell
     * several pickers' results apart.
     */
    public void choosePic(Activity activity, int maxPicNum, int requestCode) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_default_style)
                .maxSelectNum(maxPicNum)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim((true))// 动态自定义裁剪动画 true or false
                .compress(true)// 是否压缩 true or false
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .glideOverride(160, 160)// 设置当为单选多选时预览的图片长宽度 int
                .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示 true or false
                .isGif(true)// 是否显示gif图片 true or false
                .openClickSound(true)// 是否开启点击声音 true or false
                .previewEggs(false)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                .cropCompressQuality(90)  // 裁剪压缩质量 默认90 int
                .minimumCompressSize(100) // 小于xkb的图片不压缩
                .forResult(requestCode);//结果回调onActivityResult code
    }


    /**
     * The fragment variant delivers its result to the fragment's onActivityResult rather than the
     * Activity's.
     */
    public void choosePic(Fragment fragment, int maxPicNum) {
        PictureSelector.create(fragment)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()

                .theme(R.style.picture_default_style)
                .maxSelectNum(maxPicNum)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false

                .isZoomAnim((true))// 动态自定义裁剪动画 true or false
                .compress(true)// 是否压缩 true or false
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .glideOverride(160, 160)// 设置当为单选多选时预览的图片长宽度 int
                .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示 true or false
                .isGif(true)// 是否显示gif图片 true or false
                .openClickSound(true)// 是否开启点击声音 true or false
                .previewEggs(false)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                .cropCompressQuality(90)  // 裁剪压缩质量 默认90 int
                .minimumCompressSize(100) // 小于xkb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    /**
     * 上传低质量图片  选择的照片会被裁剪成cropWH的尺寸
     */
    public void choosePicLowQuality(Activity activity, int maxPicNum) {
        // This is the only choosePic variant with cropping on, fixed to a 1:1 ratio, so every
        // picked image passes through the crop screen.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_default_style)
                .maxSelectNum(maxPicNum)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
              .enableCrop(true)// 是否裁剪 true or false
                .isZoomAnim((true))// 动态自定义裁剪动画 true or false
                .compress(true)// 是否压缩 true or false
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示 true or false
                .freeStyleCropEnabled(true)//裁剪框是否可拖拽
                .withAspectRatio(1, 1)
                .showCropFrame(true)// 圆形/裁剪 是否显示裁剪边框 true or false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .glideOverride(160, 160)// 设置当为单选多选时预览的图片长宽度 int
                .isGif(true)// 是否显示gif图片 true or false
                .cropWH(800, 800)// 裁剪宽高，设置如果大于图片本身宽高则无效 int
                .openClickSound(true)// 是否开启点击声音 true or false
                .previewEggs(false)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                .cropCompressQuality(90)  // 裁剪压缩质量 默认90 int
                .minimumCompressSize(100) // 小于xkb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }


}
