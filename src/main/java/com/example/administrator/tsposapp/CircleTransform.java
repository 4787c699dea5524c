package com.example.administrator.tsposapp;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the image to a circle.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap bitmap = PublicFunction.getCircleBitmap(source);
        if (bitmap != source)
            source.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        return "circle";
    }
}
