/*
 * TextView for programme names that shifts its text by the font's ascent minus top, minus a
 * further two pixels. The metrics are refreshed after each draw for the next.
 */
package com.landalin.jntv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 节目名称
 */
public class CropTitleTextView extends TextView {
	Paint.FontMetricsInt fontMetricsInt;
	Context context;
	public CropTitleTextView(Context context) {
		super(context);
		init(context);
	}

	public CropTitleTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CropTitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	void init(Context context) {
		fontMetricsInt = new Paint.FontMetricsInt();
		this.context=context;
	}
	
	 @Override
	 protected void onDraw(Canvas canvas) {
		 // The extra 2 is raw pixels, not dp; e.g. ascent -28 and top -32 give a net shift of 2px
		 // down.
		 canvas.translate(0, fontMetricsInt.ascent - fontMetricsInt.top-2);
		 super.onDraw(canvas);
		 getPaint().getFontMetricsInt(fontMetricsInt); 
     }

}
