/*
 * Text view for layouts that need marquee text to keep scrolling without real input focus.
 */
package com.rallevel.managermoney.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomMarqueeTextView extends TextView{


	/**
	 * Only the XML-inflation constructor exists, so this view can be created from a layout but not
	 * in code with a lone Context.
	 */
	public CustomMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 始终视为已获得焦点，使跑马灯效果持续滚动
	@Override
	public boolean isFocused() {
		return true;
	}

}
