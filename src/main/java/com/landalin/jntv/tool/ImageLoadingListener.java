/*
 * Universal Image Loader listener with the same tag check as ImageLoadGetImageListener. It shows
 * the loaded bitmap, or a default one on failure, only while the ImageView's tag equals the URI.
 * Its optional callback is told only whether the load worked and does not receive the bitmap.
 * Start and cancel events do nothing.
 */
package com.landalin.jntv.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class ImageLoadingListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
    private ImageView mView;
    private Bitmap mDefaultBitmap;

    private OnLoaderFinished mOnLoaderFinshed;

    /**
     * Called only when the tag matches, after the view already shows the new image or the default.
     */
    public interface OnLoaderFinished {
        void onLoaderFinished();
        void onLoaderFailed();
    }

    public ImageLoadingListener(Context context, ImageView photo, int defbitmap) {
        mView = photo;
        mDefaultBitmap = BitmapFactory.decodeResource(context.getResources(),defbitmap);
    }
    
    public ImageLoadingListener(ImageView photo, Bitmap defBitmap) {
        mView = photo;
        mDefaultBitmap = defBitmap;
    }

    public ImageLoadingListener(ImageView photo, Bitmap defBitmap, OnLoaderFinished onLoaderFinished) {
        mView = photo;
        mDefaultBitmap = defBitmap;
        mOnLoaderFinshed = onLoaderFinished;
    }
    /**
     * Both resource-ID constructors decode the default once with BitmapFactory; the constructors
     * without a callback leave it null.
     */
    public ImageLoadingListener(Context context, ImageView photo, int defbitmap, OnLoaderFinished onLoaderFinished) {
        mView = photo;
        mDefaultBitmap = BitmapFactory.decodeResource(context.getResources(),defbitmap);
        mOnLoaderFinshed = onLoaderFinished;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (imageUri.equals(mView.getTag())) {
            mView.setImageBitmap(loadedImage);
            if (null != mOnLoaderFinshed)
                mOnLoaderFinshed.onLoaderFinished();
         }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // A failure for a URI the view no longer carries as its tag leaves the view unchanged.
        if (imageUri.equals(mView.getTag())) {
            mView.setImageBitmap(mDefaultBitmap);
            if (null != mOnLoaderFinshed)
                mOnLoaderFinshed.onLoaderFailed();
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

}
