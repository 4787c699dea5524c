// Stand-in for TakePhoto (com.jph.takephoto, not served by any registry): only what this app calls.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture with the camera or picks one from the gallery, center-crops it to the crop
 * aspect, saves it at the given file Uri (the original path; a cache file for other Uris) and,
 * when compression is on, saves a scaled and recompressed copy next to it (the compress path).
 */
public class TakePhoto {
    private static final int REQUEST_CAPTURE = 7201;
    private static final int REQUEST_GALLERY = 7202;
    private static final int MAX_DECODE_SIDE = 2048;

    private final TakePhotoActivity activity;
    private Uri outUri;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;

    TakePhoto(TakePhotoActivity activity) {
        this.activity = activity;
    }

    /** Compresses every later picture with config; no progress dialog is shown either way. */
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        compressConfig = config;
    }

    public void onPickFromCaptureWithCrop(Uri outUri, CropOptions options) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        start(intent, REQUEST_CAPTURE, outUri, options);
    }

    /** Opens the gallery (ACTION_PICK), or any image chooser (ACTION_GET_CONTENT) if none. */
    public void onPickFromGalleryWithCrop(Uri outUri, CropOptions options) {
        Intent intent = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
        start(intent, REQUEST_GALLERY, outUri, options);
    }

    private void start(Intent intent, int requestCode, Uri uri, CropOptions options) {
        outUri = uri;
        cropOptions = options;
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            activity.takeFail(new TResult(null), "cannot start the picture app: " + e);
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_GALLERY) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            activity.takeCancel();
            return;
        }
        Uri source = requestCode == REQUEST_CAPTURE ? outUri : (data == null ? null : data.getData());
        TImage image;
        try {
            if (source == null || outUri == null) {
                throw new IOException("no picture was returned");
            }
            Bitmap bitmap = crop(decode(source));
            File original = "file".equals(outUri.getScheme()) ? new File(outUri.getPath())
                    : new File(activity.getCacheDir(), "takephoto_" + System.currentTimeMillis() + ".jpg");
            save(bitmap, 95, 0, original);
            String compressPath = null;
            if (compressConfig != null) {
                File compressed = new File(original.getParentFile(), "compress_" + original.getName());
                save(scaleDown(bitmap, compressConfig.getMaxPixel()), 90, compressConfig.getMaxSize(), compressed);
                compressPath = compressed.getPath();
            }
            image = new TImage(original.getPath(), compressPath);
        } catch (IOException | RuntimeException e) {
            activity.takeFail(new TResult(null), "cannot read the picture: " + e.getMessage());
            return;
        }
        activity.takeSuccess(new TResult(image));
    }

    private InputStream open(Uri uri) throws IOException {
        InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return in;
    }

    /** Decodes at most about 2048 px on the longer side, upright according to its EXIF data. */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try (InputStream in = open(uri)) {
            BitmapFactory.decodeStream(in, null, opts);
        }
        int longest = Math.max(opts.outWidth, opts.outHeight);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        while (longest / (opts.inSampleSize * 2) >= MAX_DECODE_SIDE) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = open(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, opts);
        }
        if (bitmap == null) {
            throw new IOException("not a picture: " + uri);
        }
        int degrees = rotationOf(uri);
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private int rotationOf(Uri uri) {
        try (InputStream in = open(uri)) {
            ExifInterface exif = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new ExifInterface(in) : new ExifInterface(uri.getPath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /** Cuts the largest centered part with the crop aspect ratio. */
    private Bitmap crop(Bitmap bitmap) {
        // The library's crop options open a crop screen where the user picks the area; this stub
        // never asks and always cuts the largest centered area with that ratio. Only the aspect
        // numbers are read, and withOwnCrop is ignored. For example, a 4000x3000 picture with
        // aspect 1:1 gives a 3000x3000 cut starting at x 500.
        if (cropOptions == null || cropOptions.getAspectX() <= 0 || cropOptions.getAspectY() <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int ax = cropOptions.getAspectX();
        int ay = cropOptions.getAspectY();
        int cropWidth = width;
        int cropHeight = height;
        if ((long) width * ay > (long) height * ax) {
            cropWidth = Math.max(1, height * ax / ay);
        } else {
            cropHeight = Math.max(1, width * ay / ax);
        }
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    /** Scales the bitmap so that its longer side is at most maxPixel (0 = no limit). */
    private static Bitmap scaleDown(Bitmap bitmap, int maxPixel) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxPixel <= 0 || longest <= maxPixel) {
            return bitmap;
        }
        float scale = maxPixel / (float) longest;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** Writes a JPEG, lowering the quality in steps of 10 until it fits maxSize bytes (0 = no limit). */
    private static void save(Bitmap bitmap, int quality, int maxSize, File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (maxSize > 0 && bytes.size() > maxSize && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bytes.writeTo(out);
        }
    }
}
