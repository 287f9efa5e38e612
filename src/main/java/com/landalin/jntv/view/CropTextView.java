/*
 * TextView that offsets drawing by the paint's ascent minus top, refreshing the metrics after
 * every draw for use on the next one.
 */
package com.landalin.jntv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CropTextView extends TextView {
	Paint.FontMetricsInt fontMetricsInt;

	public CropTextView(Context context) {
		super(context);
		init();
	}

	public CropTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CropTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	void init() {
		fontMetricsInt = new Paint.FontMetricsInt();
	}
	
	 @Override
	 protected void onDraw(Canvas canvas) {
		 // The offset is computed from the previous draw's metrics, so it is zero on the first
		 // frame and follows font size changes one frame late.
		 canvas.translate(0, fontMetricsInt.ascent - fontMetricsInt.top);
		 super.onDraw(canvas);
		 getPaint().getFontMetricsInt(fontMetricsInt); 
     }

}
