/*
 * Holds int constants named after layouts: ten dialog_ layouts with consecutive values in name
 * order, then two list-row layouts and a media view further up. Callers get the values inlined at
 * compile time.
 */
package unnamed;

public final class LayoutRes {
    public static final int dialog_camera_settings = 2130903070;
    public static final int dialog_camera_settings_img_size = 2130903071;
    public static final int dialog_devices_list = 2130903072;
    public static final int dialog_export_files = 2130903073;
    public static final int dialog_info = 2130903074;
    public static final int dialog_link = 2130903075;
    public static final int dialog_number_picker = 2130903076;
    public static final int dialog_patch = 2130903077;
    public static final int dialog_tag = 2130903078;
    public static final int dialog_threshold = 2130903079;
    public static final int lv_row_dialog = 2130903103;
    public static final int lv_row_textview = 2130903106;
    public static final int mediaview = 2130903108;
}
