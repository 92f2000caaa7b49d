/*
 * Holds int constants named after text entries (font names, headings, labels, messages, button
 * texts and units) for code to refer to by name. As static final compile-time constants, their
 * values are copied into each using class and need a rebuild there when changed. A constant's
 * value cannot be inferred from its prefix or its neighbours.
 */
package unnamed;

public final class StringRes {
    /**
     * The eighteen font-name constants have consecutive values, six RobotoCondensed_ then twelve
     * Roboto_, forming a band above most other constants here.
     */
    public static final int RobotoCondensed_Bold = 2131165471;
    public static final int RobotoCondensed_BoldItalic = 2131165472;
    public static final int RobotoCondensed_Italic = 2131165473;
    public static final int RobotoCondensed_Light = 2131165474;
    public static final int RobotoCondensed_LightItalic = 2131165475;
    public static final int RobotoCondensed_Regular = 2131165476;
    public static final int Roboto_Black = 2131165477;
    public static final int Roboto_BlackItalic = 2131165478;
    public static final int Roboto_Bold = 2131165479;
    public static final int Roboto_BoldItalic = 2131165480;
    public static final int Roboto_Italic = 2131165481;
    public static final int Roboto_Light = 2131165482;
    public static final int Roboto_LightItalic = 2131165483;
    public static final int Roboto_Medium = 2131165484;
    public static final int Roboto_MediumItalic = 2131165485;
    public static final int Roboto_Regular = 2131165486;
    public static final int Roboto_Thin = 2131165487;
    public static final int Roboto_ThinItalic = 2131165488;
    public static final int cam_not_available = 2131165244;
    public static final int dialog_title_camera = 2131165256;
    public static final int error_network = 2131165261;
    public static final int head_bloodGlucose = 2131165266;
    public static final int head_bloodpressure = 2131165267;
    public static final int head_bloodpressure_measurement = 2131165268;
    public static final int head_bmi = 2131165269;
    public static final int head_bodySize = 2131165270;
    public static final int head_bodyWeight = 2131165271;
    public static final int head_climate = 2131165272;
    public static final int head_dialogDevices = 2131165273;
    public static final int head_diary = 2131165274;
    public static final int head_hrv = 2131165277;
    public static final int head_lamp = 2131165278;
    public static final int head_masterFile = 2131165279;
    public static final int head_networkDisabled = 2131165281;
    /**
     * head_news, invalid, label_hrvscore, label_ptt, label_rri, label_start, both
     * label_stressindex constants, str_exportCSV, str_exportPDF and str_testperson all lie above
     * the font band. Every other constant lies below it, so prefixes such as head_, label_ and
     * str_ span both ranges.
     */
    public static final int head_news = 2131165502;
    public static final int head_note = 2131165282;
    public static final int head_personalConstitution = 2131165284;
    public static final int head_pulse = 2131165285;
    public static final int head_pulse_longrun = 2131165287;
    public static final int head_respiration = 2131165288;
    public static final int head_setDate = 2131165289;
    public static final int head_setMonth = 2131165290;
    public static final int head_setTime = 2131165291;
    public static final int head_settings = 2131165292;
    public static final int head_video = 2131165298;
    public static final int invalid = 2131165505;
    public static final int label_calibrating = 2131165327;
    public static final int label_exhale = 2131165331;
    public static final int label_hrvscore = 2131165508;
    public static final int label_inactive = 2131165334;
    public static final int label_inhale = 2131165335;
    public static final int label_measuring = 2131165340;
    public static final int label_ptt = 2131165510;
    public static final int label_pulse = 2131165341;
    public static final int label_pulse_avg = 2131165342;
    public static final int label_rri = 2131165511;
    public static final int label_start = 2131165512;
    public static final int label_stressindex = 2131165513;
    public static final int label_stressindex_short = 2131165514;
    public static final int label_wait = 2131165347;
    /**
     * The msg_ enable and disable constants each come as a plain and an _s form with consecutive
     * values, with all disable ones before the enable ones.
     */
    public static final int msg_disable_lcg_control = 2131165353;
    public static final int msg_disable_lcg_control_s = 2131165354;
    public static final int msg_disable_timer_control = 2131165355;
    public static final int msg_disable_timer_control_s = 2131165356;
    public static final int msg_enable_lcg_control = 2131165357;
    public static final int msg_enable_lcg_control_s = 2131165358;
    public static final int msg_enable_timer_control = 2131165359;
    public static final int msg_enable_timer_control_s = 2131165360;
    public static final int msg_networkDisabledCircle = 2131165362;
    public static final int msg_noDevices = 2131165363;
    public static final int msg_scanChosenDevices = 2131165366;
    public static final int msg_scanDevices = 2131165367;
    public static final int msg_scanLocalDevices = 2131165368;
    public static final int msg_scanNewDevices = 2131165369;
    public static final int msg_showFinger = 2131165371;
    public static final int str_delete = 2131165409;
    public static final int str_exportCSV = 2131165541;
    public static final int str_exportPDF = 2131165543;
    public static final int str_networkEnable = 2131165424;
    public static final int str_testperson = 2131165551;
    public static final int str_wait = 2131165448;
    public static final int unit_bodyWeight = 2131165453;
    public static final int unit_bodysize = 2131165454;
    public static final int unit_pulse = 2131165456;
    public static final int unit_rri = 2131165457;
}
