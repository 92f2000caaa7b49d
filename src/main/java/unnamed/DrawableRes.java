/*
 * Holds int constants named after images, textures and shapes, such as the launcher, record and
 * stop icons. Values rise in name order with gaps and are inlined into callers.
 */
package unnamed;

public final class DrawableRes {
    public static final int brushed_alu = 2130837573;
    public static final int brushed_alu2 = 2130837574;
    public static final int carbon_fibre = 2130837575;
    public static final int fab = 2130837580;
    public static final int ic_launcher = 2130837595;
    public static final int ic_media_record = 2130837597;
    public static final int ic_media_stop = 2130837598;
    public static final int light_alu = 2130837609;
    public static final int shape_bg_round_rect = 2130837614;
    public static final int texture_gold = 2130837623;
    public static final int texture_wood = 2130837624;
}
