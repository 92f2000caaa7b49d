/*
 * Holds int constants named after colours, from black and white to the numbered graph colours and
 * the si_ states, for other code to refer to by name. The values rise in name order but skip
 * numbers, so no constant can be computed from another. Being compile-time constants, they are
 * inlined into callers, which must be recompiled when a value changes.
 */
package unnamed;

public final class ColorRes {
    public static final int black = 2131558416;
    public static final int circular_progress_default_background = 2131558430;
    public static final int circular_progress_default_progress = 2131558431;
    public static final int circular_progress_default_subtitle_col = 2131558432;
    public static final int circular_progress_default_title_col = 2131558433;
    public static final int fab_bg = 2131558453;
    public static final int gold_light = 2131558456;
    public static final int gold_light2 = 2131558457;
    public static final int graph_color_1 = 2131558458;
    public static final int graph_color_2 = 2131558459;
    public static final int graph_color_3 = 2131558460;
    public static final int graph_color_4 = 2131558461;
    public static final int graph_color_5 = 2131558462;
    public static final int graph_color_6 = 2131558463;
    public static final int grey_grid_graph = 2131558466;
    public static final int si_bad = 2131558511;
    public static final int si_good = 2131558512;
    public static final int si_raised = 2131558513;
    public static final int white = 2131558522;
}
