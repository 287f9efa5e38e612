/*
 * TextView for the listening-heat number that shifts its text down by the font's ascent minus top.
 * The metrics are captured after each draw and used by the following draw.
 */
package com.landalin.jntv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 收听热度
 */
public class CropHotNumTextView extends TextView {
	Paint.FontMetricsInt fontMetricsInt;
	Context context;
	public CropHotNumTextView(Context context) {
		super(context);
		init(context);
	}

	public CropHotNumTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CropHotNumTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	void init(Context context) {
		fontMetricsInt = new Paint.FontMetricsInt();
		this.context=context;
	}
	
	 @Override
	 protected void onDraw(Canvas canvas) {
		 // ascent -28 and top -32 give a 4px downward shift; the very first draw uses the zeroed
		 // metrics and does not shift.
		 canvas.translate(0, fontMetricsInt.ascent - fontMetricsInt.top);
		 super.onDraw(canvas);
		 getPaint().getFontMetricsInt(fontMetricsInt); 
     }

}
