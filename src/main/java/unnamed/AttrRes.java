/*
 * Declares seven named int constants with consecutive values; as static final compile-time
 * constants they are copied into each class using them.
 */
package unnamed;

public final class AttrRes {
    public static final int artery = 2131492864;
    public static final int chip_adc = 2131492865;
    public static final int decimal_place = 2131492866;
    public static final int graphColors = 2131492867;
    public static final int rangeColors = 2131492868;
    public static final int ranges = 2131492869;
    public static final int window = 2131492870;
}
