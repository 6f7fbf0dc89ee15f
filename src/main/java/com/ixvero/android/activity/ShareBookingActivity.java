/*
 * Opens the Facebook share dialog for a bitmap the caller leaves in the static `mBitmap`, and
 * closes itself once the share succeeds, is cancelled or fails. `onActivityResult` forwards
 * results to the `CallbackManager`, which is how the registered callback learns the outcome. With
 * no bitmap, or when the dialog cannot show photos, nothing opens and the screen stays until
 * closed some other way.
 */
package com.ixvero.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.ixvero.android.MPView.ViewHelper;

public class ShareBookingActivity extends FragmentActivity {

    private ShareDialog mShareDialog;
    private CallbackManager mCallbackManager;
    private Bitmap mBitmapShare;
    /**
     * Static, so the caller sets it before starting this activity; it is not cleared here, so the
     * last bitmap stays until replaced.
     */
    public static Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewHelper.activitySelect  = this;
        mCallbackManager = CallbackManager.Factory.create();
        mShareDialog = new ShareDialog(ShareBookingActivity.this);
        // Shown before the callback is registered; the share outcome arrives later through
        // `onActivityResult`, after `onCreate` has registered the callback below.
        if (mBitmap != null) {
            shareFacebookAction(mBitmap);
        }

        mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onError(FacebookException e) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the `CallbackManager` never reports the result, so the callback
        // would not fire and `finish` would not run.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ViewHelper.activitySelect = this;
    }

    private void shareFacebookAction(Bitmap bitmap){
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        // If photo sharing is unavailable this only logs, leaving the activity open with no
        // content.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            // AUTOMATIC lets the Facebook SDK choose between the native app dialog and the web
            // fallback.
            mShareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        } else {
            Log.d("Activity", "you cannot share photos :(");
        }
    }
}
