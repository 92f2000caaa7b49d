package unnamed;

import android.content.Context;
import android.util.TypedValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Parsing, formatting, unit conversion and the byte formats of the stored series. Zipped data is a
 * ZIP archive; an int array inside it is one entry of big-endian 4-byte ints.
 */
public class ValueUtils {

    private static final float CM_PER_INCH = 2.54f;
    private static final float GRAMS_PER_POUND = 453.59237f;
    /** mg/dl of glucose per mmol/l */
    private static final float GLUCOSE_MG_PER_MMOL = 18.0f;

    /**
     * Surrounding blanks are ignored, so a padded " 80" gives 80. Null or text that is no integer
     * gives -1.
     */
    public static int parseIntOrMinusOne(String value) {
        int result = -1;
        try {
            result = Integer.parseInt(value.trim());
        } catch (Exception e) {
            // not a number
        }
        return result;
    }

    public static float parseFloatOrMinusOne(String value) {
        float result = -1;
        try {
            result = Float.parseFloat(value.trim());
        } catch (Exception e) {
            // not a number
        }
        return result;
    }

    /**
     * A pulse may be stored with decimals: "71.6" gives 72. Unparsable text gives -1.
     */
    public static int parseBpm(String value) {
        float bpm = parseFloatOrMinusOne(value);
        return bpm < 0 ? -1 : Math.round(bpm);
    }

    /**
     * The value holds the given number of decimals as an integer: (724, 1) gives "72.4" and
     * (-55, 1) "-5.5", with the default locale's decimal separator.
     */
    public static String formatScaled(int value, int decimals) {
        return BigDecimal.valueOf(value, decimals).toPlainString().replace('.', getDecimalSeparator());
    }

    /**
     * Thousandths shown with one decimal, truncated: 72350 g gives "72.3" (kg).
     */
    public static String formatThousandths(int value) {
        return formatScaled(value / 100, 1);
    }

    /**
     * 175 (cm) gives "1.75" (m). Text that is no integer gives "---".
     */
    public static String parseAndFormatHundredths(String value) {
        int parsed = parseIntOrMinusOne(value);
        return parsed < 0 ? "---" : formatScaled(parsed, 2);
    }

    /**
     * 72300 (g) gives "72.3" (kg). Text that is no integer gives "---".
     */
    public static String parseAndFormatThousandths(String value) {
        int parsed = parseIntOrMinusOne(value);
        return parsed < 0 ? "---" : formatThousandths(parsed);
    }

    public static String formatFloatDecimals(float value, int decimals) {
        return String.format(Locale.getDefault(), "%." + decimals + "f", value);
    }

    /**
     * Blood glucose in mg/dl as mmol/l with one decimal: 120 gives "6.7".
     */
    public static String formatGlucoseMmol(int mgPerDl) {
        return formatFloatDecimals(mgPerDl / GLUCOSE_MG_PER_MMOL, 1);
    }

    /**
     * Pads with blanks to the given width: (80, 3) gives " 80". Longer numbers are kept whole.
     */
    public static String padLeft(int value, int width) {
        StringBuilder text = new StringBuilder(String.valueOf(value));
        while (text.length() < width) {
            text.insert(0, ' ');
        }
        return text.toString();
    }

    public static char getDecimalSeparator() {
        return DecimalFormatSymbols.getInstance().getDecimalSeparator();
    }

    public static int cmToInches(int cm) {
        return Math.round(cm / CM_PER_INCH);
    }

    public static int inchesToCm(int inches) {
        return Math.round(inches * CM_PER_INCH);
    }

    public static int gramsToPounds(int grams) {
        return Math.round(grams / GRAMS_PER_POUND);
    }

    public static int poundsToGrams(int pounds) {
        return Math.round(pounds * GRAMS_PER_POUND);
    }

    /**
     * Takes tenths of a degree Celsius and gives degrees Fahrenheit: 370 gives 98.6.
     */
    public static float celsiusToFahrenheit(int tenthsCelsius) {
        return tenthsCelsius / 10f * 9f / 5f + 32f;
    }

    /**
     * Beats per minute of a beat interval in ms, truncated as HrvUtils.heartRate does: 780 gives 76.
     * An interval of 0 or less, as meanInterval gives for too few values, gives 0.
     */
    public static int intervalToBpm(int intervalMs) {
        return intervalMs > 0 ? (int) (60000.0 / intervalMs) : 0;
    }

    public static String bpmText(int intervalMs) {
        return String.valueOf(intervalToBpm(intervalMs));
    }

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Rounds half up to the given decimals: (1.986, 2) gives 1.99 and (1.9849, 2) gives 1.98.
     */
    public static double roundToDecimalsDouble(double value, int decimals) {
        double factor = Math.pow(10, decimals);
        return Math.round(value * factor) / factor;
    }

    /**
     * A ZIP archive with the data as its one entry. Null when writing fails.
     */
    public static byte[] zipBytes(byte[] data) {
        List<byte[]> entries = new ArrayList<>();
        entries.add(data);
        return zipEntries(entries);
    }

    /**
     * The content of the archive's first entry, or null when there is none or reading fails.
     */
    public static byte[] unzipFirstEntry(byte[] zipped) {
        List<byte[]> entries = unzipEntries(zipped, 1);
        return entries.isEmpty() ? null : entries.get(0);
    }

    /**
     * Both arrays as two entries of one archive, read back by unzipAllIntArrays. A null array is
     * left out, so two nulls give an archive without entries.
     */
    public static byte[] packTwoIntArrays(int[] first, int[] second) {
        List<byte[]> entries = new ArrayList<>();
        if (first != null) {
            entries.add(intsToBytes(first));
        }
        if (second != null) {
            entries.add(intsToBytes(second));
        }
        return zipEntries(entries);
    }

    /**
     * Every entry of the archive as an int array, in order. Empty when the data is no archive.
     */
    public static List<int[]> unzipAllIntArrays(byte[] zipped) {
        List<int[]> arrays = new ArrayList<>();
        for (byte[] entry : unzipEntries(zipped, Integer.MAX_VALUE)) {
            arrays.add(bytesToInts(entry));
        }
        return arrays;
    }

    /**
     * GZIP of the values as big-endian 4-byte ints. Null when writing fails.
     */
    public static byte[] gzipInts(int[] values) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(intsToBytes(values));
            gzip.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bytes.toByteArray();
    }

    private static byte[] intsToBytes(int[] values) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(values.length * 4);
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int value : values) {
                out.writeInt(value);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes.toByteArray();
    }

    private static int[] bytesToInts(byte[] data) {
        int[] values = new int[data.length / 4];
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            for (int i = 0; i < values.length; i++) {
                values[i] = in.readInt();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return values;
    }

    private static byte[] zipEntries(List<byte[]> entries) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ZipOutputStream zip = new ZipOutputStream(bytes);
            for (int i = 0; i < entries.size(); i++) {
                zip.putNextEntry(new ZipEntry(String.valueOf(i)));
                zip.write(entries.get(i));
                zip.closeEntry();
            }
            zip.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bytes.toByteArray();
    }

    private static List<byte[]> unzipEntries(byte[] zipped, int max) {
        List<byte[]> entries = new ArrayList<>();
        try {
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipped));
            byte[] buffer = new byte[8192];
            while (entries.size() < max && zip.getNextEntry() != null) {
                ByteArrayOutputStream entry = new ByteArrayOutputStream();
                int count;
                while ((count = zip.read(buffer)) > 0) {
                    entry.write(buffer, 0, count);
                }
                entries.add(entry.toByteArray());
            }
            zip.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return entries;
    }
}
