/*
 * TextView preset to white 15-size text in the default typeface on a gray background.
 */
package com.evsazo.android.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

public class TitleView extends TextView {
	
	public TitleView(Context context) {
		super(context);
		
        setBackgroundColor(Color.GRAY);
        setTextSize(15.0f);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT);
	}
}
