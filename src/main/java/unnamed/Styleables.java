/*
 * Attribute index constants and attribute id arrays for three custom views, laid out like
 * Android's generated styleable tables. Each int array lists the app's R.attr ids. Each constant
 * with the same prefix is the position of one attribute in that array. A view passes the array
 * when it obtains its styled attributes and reads each value from the returned TypedArray at the
 * constant's index, so the constants and arrays must stay in step.
 */
package unnamed;

import com.RENRIREL.herzservice.R;

/**
 * Índices de atributos (styleables) de las vistas personalizadas.
 */
public final class Styleables {
    /**
     * These constants are sorted by name, not by value: BMIView_showOuterShadow is 0 because
     * showOuterShadow comes first in BMIView, and BMIView_textShadowColor is 29, the last of that
     * array's 30 entries.
     */
    public static final int BMIView_divisions = 19;
    public static final int BMIView_innerRimBorderWidth = 12;
    public static final int BMIView_innerRimWidth = 11;
    public static final int BMIView_needleHeight = 14;
    public static final int BMIView_needleWidth = 13;
    public static final int BMIView_outerBorderWidth = 9;
    public static final int BMIView_outerRimWidth = 10;
    public static final int BMIView_outerShadowWidth = 8;
    public static final int BMIView_rangeColors = 22;
    public static final int BMIView_rangeValues = 21;
    public static final int BMIView_scaleEndValue = 17;
    public static final int BMIView_scalePosition = 15;
    public static final int BMIView_scaleStartAngle = 18;
    public static final int BMIView_scaleStartValue = 16;
    public static final int BMIView_showInnerRim = 3;
    public static final int BMIView_showNeedle = 4;
    public static final int BMIView_showOuterBorder = 1;
    public static final int BMIView_showOuterRim = 2;
    public static final int BMIView_showOuterShadow = 0;
    public static final int BMIView_showScale = 5;
    public static final int BMIView_showRanges = 6;
    public static final int BMIView_showText_bmi = 7;
    public static final int BMIView_subdivisions = 20;
    public static final int BMIView_textShadowColor = 29;
    public static final int BMIView_textUnit = 26;
    public static final int BMIView_textUnitColor = 27;
    public static final int BMIView_textUnitSize = 28;
    public static final int BMIView_textValue = 23;
    public static final int BMIView_textValueColor = 24;
    public static final int BMIView_textValueSize = 25;
    /**
     * Indices 0 to 7 into CircularProgressTimer; for example, hasShadow is first at 0 and
     * strokeWidth is last at 7.
     */
    public static final int CircularProgressTimer_backgroundColor = 2;
    public static final int CircularProgressTimer_circ_subtitle = 5;
    public static final int CircularProgressTimer_circ_title = 3;
    public static final int CircularProgressTimer_hasShadow = 0;
    public static final int CircularProgressTimer_progressColor = 1;
    public static final int CircularProgressTimer_strokeWidth = 7;
    public static final int CircularProgressTimer_subtitleColor = 6;
    public static final int CircularProgressTimer_titleColor = 4;
    /**
     * Indices 0 to 2 into CustomView, in the order dtp_type, text_typeface, img_colorfilter.
     */
    public static final int CustomView_dtp_type = 0;
    public static final int CustomView_img_colorfilter = 2;
    public static final int CustomView_text_typeface = 1;
    /**
     * Inserting or removing an entry shifts every later position, so each BMIView_ constant after
     * it would need renumbering to keep reading the right TypedArray slot.
     */
    public static final int[] BMIView = new int[]{R.attr.showOuterShadow,
            R.attr.showOuterBorder, R.attr.showOuterRim, R.attr.showInnerRim,
            R.attr.showNeedle, R.attr.showScale, R.attr.showRanges,
            R.attr.showText_bmi, R.attr.outerShadowWidth, R.attr.outerBorderWidth,
            R.attr.outerRimWidth, R.attr.innerRimWidth, R.attr.innerRimBorderWidth,
            R.attr.needleWidth, R.attr.needleHeight, R.attr.scalePosition,
            R.attr.scaleStartValue, R.attr.scaleEndValue, R.attr.scaleStartAngle,
            R.attr.divisions, R.attr.subdivisions, R.attr.rangeValues,
            R.attr.rangeColors, R.attr.textValue, R.attr.textValueColor,
            R.attr.textValueSize, R.attr.textUnit, R.attr.textUnitColor,
            R.attr.textUnitSize, R.attr.textShadowColor};
    /**
     * Order must match the CircularProgressTimer_ constants above, e.g. circ_title at 3 and
     * titleColor at 4.
     */
    public static final int[] CircularProgressTimer = new int[]{R.attr.hasShadow,
            R.attr.progressColor, R.attr.backgroundColor, R.attr.circ_title,
            R.attr.titleColor, R.attr.circ_subtitle, R.attr.subtitleColor,
            R.attr.strokeWidth};
    public static final int[] CustomView = new int[]{R.attr.dtp_type,
            R.attr.text_typeface, R.attr.img_colorfilter};
}
