/*
 * Universal Image Loader listener that shows a loaded bitmap in one ImageView, or a default bitmap
 * on failure. It acts only while the view's tag equals the URI being loaded. A load for a URI the
 * view no longer shows is ignored, and so is its callback. An optional OnLoaderFinished receives
 * the loaded bitmap or a failure notice. Start and cancel events do nothing.
 */
package com.landalin.jntv.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class ImageLoadGetImageListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
    private ImageView mView;
    private Bitmap mDefaultBitmap;

    private OnLoaderFinished mOnLoaderFinshed;

    /**
     * Both methods run only after the view has been updated; onLoaderFinished gets the same bitmap
     * that was put in the view.
     */
    public interface OnLoaderFinished {
        void onLoaderFinished(Bitmap bitmap);
        void onLoaderFailed();
    }

    /**
     * Constructors without a callback leave mOnLoaderFinshed null, so only the view is updated.
     * This one decodes the default resource once, with BitmapFactory.
     */
    public ImageLoadGetImageListener(Context context, ImageView photo, int defbitmap) {
        mView = photo;
        mDefaultBitmap = BitmapFactory.decodeResource(context.getResources(),defbitmap);
    }
    
    public ImageLoadGetImageListener(ImageView photo, Bitmap defBitmap) {
        mView = photo;
        mDefaultBitmap = defBitmap;
    }

    public ImageLoadGetImageListener(ImageView photo, Bitmap defBitmap, OnLoaderFinished onLoaderFinished) {
        mView = photo;
        mDefaultBitmap = defBitmap;
        mOnLoaderFinshed = onLoaderFinished;
    }
    public ImageLoadGetImageListener(Context context, ImageView photo, int imageResDefId, OnLoaderFinished onLoaderFinished) {
        mView = photo;
        // Builds the default from the resource's drawable through FileUtil.drawableToBitmap,
        // unlike the first constructor, which decodes the resource with BitmapFactory.
        mDefaultBitmap = FileUtil.drawableToBitmap(context.getResources().getDrawable(imageResDefId));
        mOnLoaderFinshed = onLoaderFinished;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The caller must set the URI string as the view's tag before loading. A null or different
        // tag makes equals false, and the result is dropped.
        if (imageUri.equals(mView.getTag())) {
            mView.setImageBitmap(loadedImage);
            if (null != mOnLoaderFinshed)
                mOnLoaderFinshed.onLoaderFinished(loadedImage);
         }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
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
