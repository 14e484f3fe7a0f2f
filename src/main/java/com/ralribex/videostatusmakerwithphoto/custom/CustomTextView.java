/*
 * TextView that applies a bold Poppins Medium typeface loaded from the app's assets.
 */
package com.ralribex.videostatusmakerwithphoto.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet set) {
        super(context, set);
        // The typeface is loaded again from assets for every instance created.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "font/POPPINS-MEDIUM.TTF");
        setTypeface(typeface, Typeface.BOLD);
    }
}
