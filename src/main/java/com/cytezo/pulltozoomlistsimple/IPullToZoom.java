/*
 * Declares what a pull-to-zoom view exposes: its header, zoom and root views, styled-attribute
 * setup, and its hide, parallax, enabled and zooming flags.
 */
package com.cytezo.pulltozoomlistsimple;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {

    public View getHeaderView();

    public T getPullRootView();

    public View getZoomView();

    public void handleStyledAttributes(TypedArray typedArray);

    public boolean isHideHeader();

    public boolean isParallax();

    public boolean isPullToZoomEnabled();

    public boolean isZooming();
}
