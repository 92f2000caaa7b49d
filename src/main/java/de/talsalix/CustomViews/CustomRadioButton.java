/*
 * ImageView with the same XML-driven multiply tint as CustomImageView, offering only the XML
 * constructors.
 */
package de.talsalix.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.Styleables;

public class CustomRadioButton extends ImageView {

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    /**
     * Mid-grey 0xFF888888 applies in the layout editor or when img_colorfilter is absent; the
     * TypedArray is recycled in finally.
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
