package com.landalin.jntv.view;

import android.view.GestureDetector;

/**
 * A gesture listener whose callbacks all do nothing, so a caller overrides only the gestures it wants.
 */
public class OnGestureListener extends GestureDetector.SimpleOnGestureListener {
}
