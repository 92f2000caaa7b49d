/*
 * Holds int constants named after styles for list text, progress widgets and dialogs. dialogStyle
 * and dialogStyleLight are consecutive but lower than the rest, and all values are inlined into
 * callers.
 */
package unnamed;

public final class StyleRes {
    public static final int TextViewLVChild = 2131362016;
    public static final int TextViewLVGroup = 2131362017;
    public static final int Widget = 2131362037;
    public static final int Widget_ProgressBar_CircularProgressBar = 2131362106;
    public static final int Widget_ProgressBar_Holo_CircularProgressBar = 2131362107;
    public static final int dialogInfo = 2131362114;
    public static final int dialogStyle = 2131361912;
    public static final int dialogStyleLight = 2131361913;
}
