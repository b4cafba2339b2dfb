/* Stand-in for the TakePhoto TImage (the library is not served by any registry): one taken or picked picture. */
package com.jph.takephoto.model;

public class TImage {
    private final String originalPath;
    private final String compressPath;

    public TImage(String originalPath, String compressPath) {
        this.originalPath = originalPath;
        this.compressPath = compressPath;
    }

    /** 启用压缩时为图片路径（本替身不重新压缩，即原图），否则为 null */
    public String getCompressPath() {
        return compressPath;
    }
}
