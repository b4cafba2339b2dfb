/* Stand-in for the PictureSelector PictureConfig (the library is not served by any registry): the constants the app uses. */
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int MULTIPLE = 2;
    public static final int CHOOSE_REQUEST = 188;
    /** 结果 Intent 中选中文件列表的键 */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";
}
