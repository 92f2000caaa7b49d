/*
 * EditText whose typeface is loaded from an asset path. The one-argument constructor uses the path
 * in the Roboto_Light string resource; the XML constructors let the text_typeface attribute of the
 * CustomView styleable replace that path.
 */
package de.talsalix.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import unnamed.StringRes;
import unnamed.Styleables;

public class CustomEditText extends EditText{

    public CustomEditText(Context context){
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(StringRes.Roboto_Light)));
    }

    public CustomEditText(Context context, AttributeSet attrs){
        super(context, attrs);
        loadTypeface(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        loadTypeface(context, attrs);
    }

    /**
     * Returns early in the layout editor, so no typeface is set there. The TypedArray is recycled
     * in finally, even if reading the attribute fails.
     */
    private void loadTypeface(Context context, AttributeSet attrs){

        if(isInEditMode())
            return;

        String typeface = context.getString(StringRes.Roboto_Light);
        TypedArray array = context.obtainStyledAttributes(attrs, Styleables.CustomView);
        try {
            String typefaceAssetPath = array.getString(Styleables.CustomView_text_typeface);
            if(typefaceAssetPath != null)
                typeface = typefaceAssetPath;
        }finally {
            array.recycle();
        }

        if(typeface == null)
            typeface = context.getString(StringRes.Roboto_Light);

        setTypeface(Typeface.createFromAsset(context.getAssets(), typeface));
    }
}
