/*
 * TextView that moves its drawn text vertically by the font's ascent minus top, less one dp, to
 * trim the space above the glyphs. The font metrics are read from the paint after each draw and
 * applied on the next one.
 */
package com.landalin.jntv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.landalin.jntv.tool.FileUtil;

public class CropAudioTitleTextView extends TextView {
	Paint.FontMetricsInt fontMetricsInt;
	Context context;
	public CropAudioTitleTextView(Context context) {
		super(context);
		init(context);
	}

	public CropAudioTitleTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CropAudioTitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	void init(Context context) {
		fontMetricsInt = new Paint.FontMetricsInt();
		this.context=context;
	}
	
	 @Override
	 protected void onDraw(Canvas canvas) {
		 // The metrics start at zero, so the first draw shifts only by minus 1dp; e.g. ascent -28,
		 // top -32 and 1dp = 2px gives translate(0, 2).
		 canvas.translate(0, fontMetricsInt.ascent - fontMetricsInt.top-FileUtil.dip2px(context, 1));
		 super.onDraw(canvas);
		 getPaint().getFontMetricsInt(fontMetricsInt); 
     }

}
