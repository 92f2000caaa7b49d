/*
 * Computes statistics from int arrays of successive intervals, plus two scaling helpers; the
 * stress index builds on histogram and maxEntry. Every method is static and none keeps state. The
 * array methods return 0, 0.0, null or an empty map for null or short input. differences,
 * heartRate and stdDev need two elements; the other array methods need three.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class HrvUtils {

    /**
     * Returns 200 times the natural log for positive x: 1 gives 0 and 0.5 gives about -138.6. Zero
     * or negative x gives 0.
     */
    public static double logScale(double x) {
        return x > 0 ? 200 * Math.log(x)
                : 0;
    }

    /**
     * Rounds x as a share of max to a whole percent, so 2 of 3 gives 67. x above max gives more
     * than 100, and a non-positive argument gives 0.
     */
    public static int percentage(int x, int max) {
        boolean ok = (x > 0) & (max > 0);
        return ok ? (int) Math.round(x * 100.0 / max)
                : 0;
    }

    /**
     * Returns null for a null or empty map. On a tie the strict comparison keeps the entry met
     * first in the map's unspecified iteration order.
     */
    public static Map.Entry<Integer, Integer> maxEntry(HashMap<Integer, Integer> histogram) {
        Map.Entry<Integer, Integer> max = null;
        if (histogram != null && !histogram.isEmpty()) {
            for (Map.Entry<Integer, Integer> curr : histogram.entrySet()) {
                if ((max == null)
                        || (curr.getValue() > max.getValue())) {
                    max = curr;
                }
            }
        }
        return max;
    }

    /**
     * {800, 850, 820} gives {50, -30}; null or a single element gives null.
     */
    public static int[] differences(int[] x) {
        // calculate differences
        int[] diffs = null;
        if ((x != null) && (x.length > 1)) {
            diffs = new int[x.length - 1];
            for (int i = 0; i < diffs.length; i++) {
                diffs[i] = x[i + 1] - x[i];
            }
        }
        return diffs;
    }

    /**
     * Divides 60000 by the mean, so {800, 800} gives 75. A zero sum makes the quotient infinite,
     * and the int cast turns that into Integer.MAX_VALUE.
     */
    public static int heartRate(int[] x) {
        int heartRate = 0;
        if ((x != null) && (x.length > 1)) {
            int sum = 0;
            for (int a : x) {
                sum += a;
            }
            heartRate = (int) (60000.0 / ((double) sum / x.length));
        }
        return heartRate;
    }

    /**
     * Divides by n, not n-1: {800, 850} has mean 825 and gives 25.
     */
    public static double stdDev(int[] x) {
        double stdDev = 0.0;
        if ((x != null) && (x.length > 1)) {
            double sum = 0.0;
            for (int a : x) {
                sum += a;
            }
            double mean = sum / x.length;
            double sumSquares = 0.0;
            for (int a : x) {
                sumSquares += (a - mean) * (a - mean);
            }
            stdDev = Math.sqrt(sumSquares / x.length);
        }
        return stdDev;
    }

    /**
     * Takes the root mean square of the n-1 successive differences. For {800, 850, 820} this is
     * (2500 + 900) / 2 = 1700, root about 41.2.
     */
    public static double rmssd(int[] x) {
        double rmssd = 0.0;
        if ((x != null) && (x.length > 2)) {
            for (int i = 0; i < x.length - 1; i++) {
                double diff = x[i + 1] - x[i];
                rmssd += diff * diff;
            }
            rmssd = Math.sqrt(rmssd / (x.length - 1));
        }
        return rmssd;
    }

    /**
     * Counts differences of magnitude 50 or more; {800, 850, 820} gives 1.
     */
    public static int countLargeJumps(int[] x) {
        int sum = 0;
        if ((x != null) && (x.length > 2)) {
            for (int i = 0; i < x.length - 1; i++) {
                int diff = Math.abs(x[i + 1] - x[i]);
                if (diff > 49) {
                    sum++;
                }
            }
        }
        return sum;
    }

    public static int stressIndex(int[] x) {
        int stressIndex = 0;
        if ((x != null) && (x.length > 2)) {
            // calculate min and max rr
            int rrMax = 0;
            int rrMin = Integer.MAX_VALUE;
            for (int a : x) {
                rrMin = Math.min(rrMin, a);
                rrMax = Math.max(rrMax, a);
            }
            // histogram has the same three-element guard, so its map is non-empty here and
            // maxEntry cannot return null. rrMost is a bin key, a multiple of 50, not a raw
            // interval.
            Map.Entry<Integer, Integer> histo = maxEntry(histogram(x));
            int rrMost = histo.getKey();
            int cntRRMost = histo.getValue();

            // calculate stress index (variant of Baevsky)

            // Amo (%) / (2 * Mo (s) * dX (s))
            double amo = 1.0 * 100 / x.length * cntRRMost;
            AndroidUtils.logDebug("rrMax: " + rrMax + " rrMin: " + rrMin + " rrMost: " + rrMost + " cntRRMost: " + cntRRMost + " amo: " + amo);

            // The factor 0.001 turns the intervals into the seconds the formula above expects.
            // Example: {800, 800, 850} gives amo 66.7, Mo 0.8 and dX 0.05, so 66.7 / 0.08 rounds
            // to 833.
            // Equal intervals (no range) make the index unbounded; it is kept at the int maximum.
            stressIndex = (int) Math.min(Integer.MAX_VALUE, Math.round(amo / (2 * (rrMost * 0.001) * ((rrMax - rrMin) * 0.001))));
            // Logs the same quotient before rounding and clamping.
            AndroidUtils.logDebug("stressIndex: " + (amo / (rrMost * 0.001 * 2 * ((rrMax - rrMin) * 0.001))));
        }
        return stressIndex;
    }

    /**
     * Rounds each value to a multiple of 50, with halves going up (824 to 800, 825 to 850), and
     * counts values per multiple. Fewer than three values give an empty map, never null.
     */
    public static HashMap<Integer, Integer> histogram(int[] x) {
        HashMap<Integer, Integer> histogram = new HashMap<Integer, Integer>();

        if ((x != null) && (x.length > 2)) {
            // group x to bins
            final int INTERVAL_BINSIZE = 50;
            for (int a : x) {
                int key = a % INTERVAL_BINSIZE;
                if (key >= INTERVAL_BINSIZE * 0.5) key = a + (INTERVAL_BINSIZE - key);
                else key = a - key;
                Integer foundCntRR = histogram.get(key);
                histogram.put(key, foundCntRR != null ? foundCntRR + 1 : 1);
            }
        }
        return histogram;
    }

    /**
     * {800, 801, 801} sums to 2402 and rounds to 801.
     */
    public static int meanInterval(int[] x) {
        // calculate mean
        int meanInterval = 0;
        if ((x != null) && (x.length > 2)) {
            int sum = 0;
            for (int a : x) {
                sum += a;
            }
            meanInterval = (int) Math.round(1.0 * sum / x.length);
        }
        return meanInterval;
    }

    /**
     * Spreads the n-1 differences around their own mean and divides by their count. For {800, 850,
     * 820} the differences 50 and -30 have mean 10, which gives 40.
     */
    public static double sdsd(int[] x) {
        double sdsd = 0.0;
        if ((x != null) && (x.length > 2)) {
            // sqrt( sum( (avg - val)^2 ) / n-1 )
            double avgDiff = 0.0;
            for (int i = 0; i < x.length - 1; i++) {
                avgDiff += (x[i + 1] - x[i]);
            }
            avgDiff = avgDiff / (x.length - 1);
            for (int i = 0; i < x.length - 1; i++) {
                int diff = (x[i + 1] - x[i]);
                sdsd += (diff - avgDiff) * (diff - avgDiff);
            }
            sdsd = Math.sqrt(sdsd / (x.length - 1));
        }
        return sdsd;
    }

}
