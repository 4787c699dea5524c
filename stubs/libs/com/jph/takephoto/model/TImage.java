// Stand-in for TakePhoto (com.jph.takephoto, not served by any registry): only what this app calls.
package com.jph.takephoto.model;

/** A taken picture: the cropped file, and the compressed file (null when compression is off). */
public class TImage {
    private final String originalPath;
    private final String compressPath;

    public TImage(String originalPath, String compressPath) {
        this.originalPath = originalPath;
        this.compressPath = compressPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
