// Stand-in for TakePhoto (com.jph.takephoto, not served by any registry): only what this app calls.
package com.jph.takephoto.app;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.jph.takephoto.model.TResult;

/** Base activity that owns a TakePhoto and receives its results through the take* callbacks. */
public class TakePhotoActivity extends AppCompatActivity {
    private TakePhoto takePhoto;

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhoto(this);
        }
        return takePhoto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
    }

    public void takeSuccess(TResult result) {
    }

    public void takeFail(TResult result, String msg) {
    }

    public void takeCancel() {
    }
}
