/*
 * Holds int constants named after views, mostly dialog fields, pickers and text views, for code to
 * look views up by name. All are static final compile-time constants, so their values are copied
 * into every class using them and must be rebuilt there on renumbering. The values follow no
 * single order.
 */
package unnamed;

public final class IdRes {
    public static final int TextView03 = 2131624100;
    public static final int cbLvRowDevices = 2131624287;
    public static final int cvMediaView = 2131624299;
    /**
     * datepicker, monthpicker and timepicker are consecutive and, with scrollView, lie well below
     * the other values, so a numeric range over the rest would miss them.
     */
    public static final int datepicker = 2131623961;
    /**
     * Info is declared first but Person has the lower value, so declaration order says nothing
     * about value order.
     */
    public static final int etDialogExportFilesInfo = 2131624081;
    public static final int etDialogExportFilesPerson = 2131624080;
    public static final int etDialogPatchThreshold = 2131624113;
    public static final int etDialogTag = 2131624109;
    public static final int ibMediaViewRecord = 2131624301;
    public static final int linearLayout = 2131624102;
    public static final int llAntibanding = 2131624068;
    public static final int llDialog = 2131624055;
    public static final int llDialogImgSize = 2131624074;
    public static final int llDialogInfo = 2131624085;
    public static final int llDialogInfoRoot = 2131624082;
    public static final int llDialogLink = 2131624091;
    public static final int llDialogLinkRoot = 2131624088;
    public static final int llDialogNumberPickerDecimalPlace = 2131624096;
    public static final int llDialogPatchThreshold = 2131624111;
    public static final int llExposure = 2131624062;
    public static final int llISO = 2131624071;
    public static final int llMediaViewController = 2131624300;
    public static final int llWhiteBalance = 2131624065;
    public static final int lvDialogDevices = 2131624079;
    public static final int monthpicker = 2131623962;
    public static final int npDialogNumberPickerDecimal = 2131624098;
    public static final int npDialogNumberPickerInt = 2131624095;
    public static final int rbDialogImgSizeCameraBack = 2131624077;
    public static final int rbDialogImgSizeCameraFront = 2131624076;
    /**
     * rbDialogPatchA, B, C and None are consecutive in that order and start one above
     * rgDialogPatch; renumbering any of them breaks that run.
     */
    public static final int rbDialogPatchA = 2131624105;
    public static final int rbDialogPatchB = 2131624106;
    public static final int rbDialogPatchC = 2131624107;
    public static final int rbDialogPatchNone = 2131624108;
    public static final int rgDialogImgSizeCamera = 2131624075;
    public static final int rgDialogPatch = 2131624104;
    public static final int scrollView = 2131623999;
    /**
     * The spDialogCamera constants are alphabetical here, but their values are not consecutive, so
     * they cannot be walked by adding one to the first.
     */
    public static final int spDialogCameraAntiBanding = 2131624070;
    public static final int spDialogCameraAutoExposure = 2131624059;
    public static final int spDialogCameraAutoFocus = 2131624067;
    public static final int spDialogCameraExposure = 2131624064;
    public static final int spDialogCameraFlashMode = 2131624061;
    public static final int spDialogCameraISO = 2131624073;
    public static final int spDialogCameraImageSize = 2131624057;
    public static final int spDialogCameraSettingsImgSize = 2131624078;
    public static final int spDialogCameraWhiteBalance = 2131624066;
    public static final int spDialogPatchDevice = 2131624101;
    public static final int spDialogPatchWave = 2131624103;
    public static final int spinnerDialogTag = 2131624110;
    public static final int svDialogInfo = 2131624084;
    public static final int svDialogLink = 2131624090;
    public static final int textView = 2131624056;
    /**
     * textView1 to textView10 are numbered in name only: their values go up and down, with
     * textView3 lowest and textView5 highest.
     */
    public static final int textView1 = 2131624063;
    public static final int textView10 = 2131624040;
    public static final int textView2 = 2131624069;
    public static final int textView3 = 2131624038;
    public static final int textView4 = 2131624043;
    public static final int textView5 = 2131624072;
    public static final int textView6 = 2131624058;
    public static final int textView7 = 2131624060;
    public static final int textView8 = 2131624045;
    public static final int textView9 = 2131624042;
    public static final int timepicker = 2131623963;
    /**
     * In value order the tvDialogInfo ids run Close, Title, Msg (ending 083, 086, 087), as do the
     * tvDialogLink ids (089, 092, 093), unlike the alphabetical order here.
     */
    public static final int tvDialogInfoClose = 2131624083;
    public static final int tvDialogInfoMsg = 2131624087;
    public static final int tvDialogInfoTitle = 2131624086;
    public static final int tvDialogLink = 2131624094;
    public static final int tvDialogLinkClose = 2131624089;
    public static final int tvDialogLinkMsg = 2131624093;
    public static final int tvDialogLinkTitle = 2131624092;
    public static final int tvDialogNumberPickerDecimalChar = 2131624097;
    public static final int tvDialogNumberPickerUnit = 2131624099;
    public static final int tvDialogThresholdInfo = 2131624114;
    public static final int tvLVRowTextView = 2131624292;
    public static final int tvName = 2131624288;
    public static final int view = 2131624034;
    public static final int view3 = 2131624112;
}
