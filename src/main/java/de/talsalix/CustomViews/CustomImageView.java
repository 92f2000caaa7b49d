/*
 * ImageView tinted with a multiply colour filter, whose colour is passed in code or read from the
 * img_colorfilter attribute in XML.
 */
package de.talsalix.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.Styleables;

public class CustomImageView extends ImageView {

    /**
     * color is used directly as the multiply colour.
     */
    public CustomImageView(Context context, int color) {
        super(context);
        setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    /**
     * Falls back to opaque mid-grey 0xFF888888 when the attribute is missing or in the layout
     * editor. Multiply scales each pixel by the filter's channels, so white source pixels take on
     * the filter colour.
     */
    private void applyAttributes(Context context, AttributeSet attrs){

        int filter = 0xFF888888;

        if(!isInEditMode()) {
            TypedArray array = context.getTheme().obtainStyledAttributes(attrs, Styleables.CustomView, 0, 0);
            try {
                filter = array.getInt(Styleables.CustomView_img_colorfilter, 0xFF888888);
            }finally {
                array.recycle();
            }
        }

        setColorFilter(filter, PorterDuff.Mode.MULTIPLY);
    }
}
