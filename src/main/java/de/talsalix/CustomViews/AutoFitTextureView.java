/*
 * Sizes a TextureView to the largest box of a set aspect ratio that fits the space its parent
 * offers. setAspectRatio stores the ratio and asks for a new layout, and onMeasure then shrinks
 * one measured side to keep that ratio.
 */
package de.talsalix.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A {@link TextureView} that can be adjusted to a specified aspect ratio.
 */
public class AutoFitTextureView extends TextureView {

    private int aspectWidth = 0, aspectHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (aspectWidth == 0 || aspectHeight == 0) {
            setMeasuredDimension(width, height);
        } else {
            // Keeps the side that binds: with a 4:3 ratio and 1080 by 1920 offered, 1920 * 4 / 3 =
            // 2560 exceeds 1080, so the result is 1080 by 810. Integer division rounds the derived
            // side down.
            if (width < (height * aspectWidth / aspectHeight))
                setMeasuredDimension(width, (width * aspectHeight) / aspectWidth);
            else
                setMeasuredDimension((height * aspectWidth) / aspectHeight, height);
        }
    }

    public void setAspectRatio(int width, int height) {
        // Zero is allowed, and onMeasure then treats the ratio as unset.
        if (width < 0 || height < 0)
            throw new IllegalArgumentException("Size cannot be negative.");

        aspectWidth = width;
        aspectHeight = height;
        requestLayout();
    }

}
