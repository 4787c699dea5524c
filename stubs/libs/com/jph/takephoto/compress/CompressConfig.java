// Stand-in for TakePhoto (com.jph.takephoto, not served by any registry): only what this app calls.
package com.jph.takephoto.compress;

/** Compression limits: file size in bytes and the longer picture side in pixels (0 = no limit). */
public class CompressConfig {
    private int maxSize;
    private int maxPixel;

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
