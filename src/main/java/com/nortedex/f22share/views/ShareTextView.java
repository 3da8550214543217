package com.nortedex.f22share.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text action of the share kit's toolbar (left or right of the title).
 */
public class ShareTextView extends AppCompatTextView {

	public ShareTextView(Context context) {
		super(context);
	}

	public ShareTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShareTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
