/* Stand-in for the PictureSelector PictureMimeType (the library is not served by any registry): which files the picker lists. */
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }
}
