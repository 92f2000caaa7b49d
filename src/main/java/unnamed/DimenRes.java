/*
 * Holds int constants named after sizes, elevations and text sizes. Values rise in name order with
 * gaps, so neighbours are not one apart, and callers get the values inlined at compile time.
 */
package unnamed;

public final class DimenRes {
    public static final int button_elevation = 2131296345;
    public static final int button_press_elevation = 2131296346;
    public static final int circ_timer_stroke_width = 2131296347;
    public static final int circ_timer_sub_title = 2131296348;
    public static final int circ_timer_title = 2131296349;
    public static final int elvGroupIndicatorWidth = 2131296352;
    public static final int fab_size = 2131296353;
    public static final int ic_big = 2131296360;
    public static final int ic_medium = 2131296362;
    public static final int ic_small = 2131296363;
    public static final int minGuiHeight = 2131296368;
    public static final int textsize_fab = 2131296381;
}
