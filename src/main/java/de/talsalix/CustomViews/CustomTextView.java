/*
 * TextView that loads its typeface from an asset file whose path is held in a string resource. The
 * code-only constructors use the Roboto_Light resource unless another font resource id is passed.
 * The XML constructors read the CustomView_text_typeface attribute through applyTypeface and fall
 * back to the same default. In edit mode the XML constructors set no typeface at all.
 */
package de.talsalix.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.StringRes;
import unnamed.Styleables;

public class CustomTextView extends TextView {
    public CustomTextView(Context context) {
        super(context);
        // set the font "ROBOTO_LIGHT" as default
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(StringRes.Roboto_Light)));
    }

	public CustomTextView(Context context, LinearLayout.LayoutParams params, int style, int font) {
		// Null attributes mean only the style argument shapes the view.
		super(context, null, style);
		if (params != null)
		this.setLayoutParams(params);
		// Integer.MIN_VALUE marks "no font given"; any other value must be a string resource id
		// whose text is an asset path.
		if (font == Integer.MIN_VALUE) {
			font = StringRes.Roboto_Light;
		}
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(font)));
	}
	
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyTypeface(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyTypeface(context, attrs);
    }

    private void applyTypeface(Context context, AttributeSet attrs) {
        // Asset fonts are not loaded in the layout editor preview.
        if (!isInEditMode()) {
            // default font: "ROBOTO_LIGHT"
            String ttfName = context.getString(StringRes.Roboto_Light);

            // The attribute holds the asset path directly, not a resource id.
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, Styleables.CustomView);
            try {
                String custTTFName = styledAttrs.getString(Styleables.CustomView_text_typeface);
                // An absent attribute yields null, so the default name stays.
                if (custTTFName != null) {
                    ttfName = custTTFName;
                }
            } finally {
                // Recycling in finally returns the TypedArray even if reading the attribute
                // throws.
                styledAttrs.recycle();
                if (ttfName == null) {
                    // always set a font (as it is defined as default
                    // nevertheless)
                    ttfName = context.getString(StringRes.Roboto_Light);
                }
            }
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), ttfName);
            this.setTypeface(typeface);
        }
    }

}
