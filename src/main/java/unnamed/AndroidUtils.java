/*
 * Static helpers shared across the app: distance and midpoint of a two-finger touch, JSON
 * conversion with Jackson, array and Bundle utilities, parsing and range checks for
 * slash-separated systolic/diastolic readings, toasts, a WiFi connectivity check and logging. The
 * methods keep no state except the mutable logEnabled flag, which gates every logging call.
 * Package lookup, JSON and segment parsing failures are printed and reported through -1 or null
 * rather than thrown.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndroidUtils {

    /**
     * Checked by logError, logMessage and logInfo, so setting it to false silences every logging
     * overload in this class.
     */
    public static boolean logEnabled = true;

    /**
     * String.format fills the four uppercase hex digits with a 16-bit value, e.g. 0x1234 gives
     * 00001234-0000-1000-8000-00805F9B34FB.
     */
    public static String UUID_FORMAT = "0000%04X-0000-1000-8000-00805F9B34FB";

    private static String cachedText = null;


    /**
     * Euclidean distance between pointer indices 0 and 1, so the event needs at least two
     * pointers; pointers at (0,0) and (3,4) give 5.
     */
    public static float getPointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Stays -1 when the package manager cannot find this app's own package name.
     */
    public static int getVersionCode(Context cx) {
        int versionCode = -1;
        PackageManager packageManager = cx.getPackageManager();
        PackageInfo packageInfo  = null;
        try {
            packageInfo = packageManager.getPackageInfo(cx.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Splits str on the regex delim and parses piece i; any exception, such as a null str or an
     * index past the last piece, is printed and gives -1.
     */
    private static int parseSegment(String str, int i, String delim) {
        int segment = -1;
        try {
            segment = ValueUtils.parseIntOrMinusOne(str.split(delim)[i]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return segment;
    }

    public static int sumArray(int[] array) {
        int sum = 0;
        for (int i : array) {
            sum += i;
        }
        return sum;
    }

    public static Bundle copyBundle(Bundle origin) {
        Bundle copy = new Bundle();
        copy.putAll(origin);
        return copy;
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        T model = null;
        if (json != null) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                model = mapper.readValue(json, cls);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    public static String toJson(Object obj) {
        ObjectMapper mapper = new ObjectMapper();
        String json = null;
        try {
            json = mapper.writeValueAsString(obj);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Cuts the array into copies of chunkSize elements plus a shorter tail: length 10 with
     * chunkSize 3 gives [0,3), [3,6), [6,9) and the tail [9,10). When chunkSize is not smaller
     * than the length, the list holds the input array itself rather than a copy.
     */
    public static <T> List<T[]> splitArray(T[] arrayToSplit, int chunkSize){
        List<T[]> list = new ArrayList<T[]>();
        int length = arrayToSplit.length;
        if (chunkSize < length) {
            int index = length / chunkSize;
            int from = 0;
            int to = 0;
            for (int i = 0; i < index; i++) {
                to = to + chunkSize;
                T[] splitted = Arrays.copyOfRange(arrayToSplit, from, to);
                list.add(splitted);
                from = to;
            }
            // Taken only when the length is not a multiple of chunkSize; with length 6 and
            // chunkSize 3, to reaches 6 and no tail is added.
            if (to < length) {
                T[] splitted = Arrays.copyOfRange(arrayToSplit, to, length);
                list.add(splitted);
            }
        } else {
            list.add(arrayToSplit);
        }
        return list;

    }

    public static void showToast(Context cx, int resId) {
        Toast.makeText(cx, resId, Toast.LENGTH_SHORT).show();
    }

    public static void logDebug(Context cx, String str) {
        logMessage(cx, "debug", str);
    }

    public static void logDebug(Context cx, String tag, String str) {
        logMessage(cx, tag, str);
    }

    public static void logError(Context cx, String tag, Exception e) {
        if (logEnabled) Log.e(tag, Log.getStackTraceString(e));
    }

    public static void logMessage(Context cx, String tag, String message) {
        if (logEnabled) Log.d(tag, message);
    }

    /**
     * Writes the mean of pointers 0 and 1 into the caller's point, so (0,0) and (4,2) give (2,1).
     */
    public static void setMidpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public static void logDebug(String str) {
        logMessage(null, "debug", str);
    }

    public static void logMessage(String tag, String message) {
        logMessage(null, tag, message);
    }

    public static void logDebug(String tag, String str) {
        logMessage(null, tag, str);
    }


    /**
     * The regex \\/ matches a literal slash, so "120/80" gives 120 here and 80 from
     * secondSegmentInt, while "120" gives -1 for the second segment.
     */
    public static int firstSegmentInt(String str) {
        return parseSegment(str, 0, "\\/");
    }

    public static int secondSegmentInt(String str) {
        return parseSegment(str, 1, "\\/");
    }

    /**
     * Two bands, chosen by whether pulse reaches 250: at or above it the value must lie in
     * 261..1750, below it in 35..230, so 240 and 255 fail while 60 and 300 pass.
     */
    public static boolean isValidReading(int pulse) {
        return pulse >= 250
                ? pulse <= 1750 && pulse >= 261
                : pulse <= 230 && pulse >= 35;
    }

    /**
     * Every bound is strict and systolic must exceed diastolic, so 120/80 passes but 220/80 and
     * 90/95 fail.
     */
    public static boolean isValidPair(int systolic, int diastolic) {
        return systolic < 220 && systolic > 50
                && diastolic < 160 && diastolic > 40
                && systolic > diastolic;
    }

    public static void showToastText(Context cx, String text) {
        Toast.makeText(cx, text, Toast.LENGTH_SHORT).show();
    }

    public static void logInfo(Context cx, String tag, String message) {
        if (logEnabled) Log.i(tag, message);
    }

    public static void logInfo(String message) {
        logInfo(null, "debug", message);
    }

    public static boolean isSdkAtLeast(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }

    // Solo considera conexiones WiFi
    public static boolean isNetworkConnected(Context cx) {
        ConnectivityManager cm = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo ni = null;
        // From Marshmallow on, only the active network is considered, and it is discarded unless
        // it is WiFi; older versions ask for the WiFi network directly, whether or not it is the
        // active one.
        if (isSdkAtLeast(Build.VERSION_CODES.M)) {
            ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.getType() != ConnectivityManager.TYPE_WIFI) {
                ni = null;
            }
        } else {
            ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }
        return ni != null && ni.isConnected();
    }
}
