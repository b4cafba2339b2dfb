/* Stand-in for the PictureSelector LocalMedia (the library is not served by any registry): one picked file. The stand-in
 * picker does not compress, so isCompressed() is false and getCompressPath() null. */
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private final String path;
    private String compressPath;
    private boolean compressed;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public boolean isCompressed() {
        return compressed;
    }
}
