// Stand-in for TakePhoto (com.jph.takephoto, not served by any registry): only what this app calls.
package com.jph.takephoto.model;

/** The outcome of one take; the image is null when nothing could be read. */
public class TResult {
    private final TImage image;

    public TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}
