package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class SignalProcessor {
    /**
     * Promedia bloques de luma de 16x16 en una rejilla de gridW x gridH celdas
     * y devuelve la suma de los promedios.
     */
    public static int downsampleLuma(int gridW, int gridH,
                                     byte[] lumaMat,
                                     byte[] lumaRedMat,
                                     int rowStride) {
        // lumaMat must hold gridH*16 rows of rowStride bytes, each covering gridW*16 columns.
        // lumaRedMat needs gridW*gridH bytes.
        int accum = 0;
        for (int row = 0; row < gridH; row++) {
            int baseY = row * 16;
            for (int col = 0; col < gridW; col++) {
                int baseX = col * 16;
                int sum = 0;
                for (int i = 0; i < 16; i++) {
                    int pixelRow = (baseY + i);
                    int rowOffset = pixelRow * rowStride;
                    for (int j = 0; j < 16; j++) {
                        int pos = rowOffset + (baseX + j);
                        sum += lumaMat[pos] & 0xFF;
                    }
                }
                // Shift binds tighter than &, so this reads as (sum >> 8) & 0xFF. The shift
                // divides by 256, the pixel count of one 16x16 block.
                int avg = sum >> 8 & 0xFF;
                lumaRedMat[row * gridW + col] = (byte) avg;
                accum += avg;
            }
        }
        return accum;
    }
    /**
     * ITU-R BT.601 YUV (NV21) -> RGB con fixed-point; copia la luma en redMat
     * y devuelve el ratio rojo*100.
     * Requiere luma (w*h bytes) + planos chroma intercalados (2*(w/2)*(h/2) bytes).
     */
    public static int computeRedRatio(byte[] redMat, byte[] src, int w, int h) {
        final int frameSize = w * h;
        int yi = 0, uvi = frameSize;
        int r, g, b, y, y1192, rTmp, gTmp, bTmp;
        int red = 0, green = 0, blue = 0;

        // Two luma rows share one chroma row, so uvi restarts at frameSize + (j/2)*w. The update
        // runs after j++, so it uses the new row.
        for (int j = 0; j < h; j++, uvi = frameSize + (j >> 1) * w) {
            int u = 0;
            int v = 0;
            for (int i = 0; i < w; i++, yi++) {
                y = (src[yi] & 0xFF) - 16;
                if (y < 0) y = 0;
                // One chroma pair serves two adjacent pixels, so it is read only on even columns.
                if ((i & 1) == 0) {
                    u = (src[uvi] & 0xFF) - 128;
                    v = (src[uvi + 1] & 0xFF) - 128;
                    uvi += 2;
                }
                // The coefficients are scaled by 1024 (1192/1024 ≈ 1.164). Clamping to 262143
                // (2^18-1) keeps each channel within 0..255 after >> 10.
                y1192 = 1192 * y;
                rTmp = y1192 + 1634 * u;
                gTmp = y1192 - 833 * u - 400 * v;
                bTmp = y1192 + 2066 * v;
                r = (rTmp < 0) ? 0 : (rTmp > 262143 ? 262143 : rTmp);
                g = (gTmp < 0) ? 0 : (gTmp > 262143 ? 262143 : gTmp);
                b = (bTmp < 0) ? 0 : (bTmp > 262143 ? 262143 : bTmp);
                red += r >> 10;
                green += g >> 10;
                blue += b >> 10;
                // Stores Y minus 16, floored at 0, not the raw luma byte.
                redMat[(j * w + i)] = (byte) (y & 0xFF);
            }
        }
        long denom = (long) red + green + blue;
        // Returns the red share in percent, so sums of 50, 25 and 25 give 50. An all-black frame
        // gives 0 instead of dividing by zero.
        return (int) (denom > 0 ? ((long) red * 100 / denom) : 0);
    }
    /**
     * Suaviza la serie de luminancia con 128 pasadas de un filtro de promedio
     * y la devuelve junto a las marcas de tiempo.
     */
    public static Bundle buildLumiBundle(int[] means, int[] timeStamps) {
        Bundle bundle = new Bundle();
        // If either array is null, the bundle is returned empty. timeStamps must be at least as
        // long as means.
        if (means != null && timeStamps != null) {
            long t = 0;
            int length = means.length;
            long[] ts = new long[length];
            int[] previous = new int[length];
            int[] smoothed = new int[length];

            System.arraycopy(means, 0, smoothed, 0, length);

            for(int i = 0; i < length; ++i) {
                t += timeStamps[i];
                ts[i] = t;
            }

            // Each pass reads from the copy in previous, so updates within a pass do not feed each
            // other. The sample weighs 1/2 and each neighbour 1/4, truncated, so [0,4,0] becomes
            // [0,2,0] after one pass. The two end samples never change.
            for(int passes = 128; passes > 0; --passes) {
                System.arraycopy(smoothed, 0, previous, 0, length);

                for(int i = 1; i < length - 1; ++i) {
                    smoothed[i] = (previous[i] + (previous[i - 1] + previous[i + 1]) / 2) / 2;
                }
            }

            bundle.putIntArray("lumi", smoothed);
            bundle.putIntArray("timeStamps", timeStamps);
        }
        return bundle;
    }
    /**
     * Genera una plantilla con un tramo senoidal de subida y otro de bajada,
     * escalada por 1000.
     */
    public static int[] buildSineTemplate(double f1Hz, double f2Hz) {
        int i = 0;
        double[] curve = new double[10000];
        boolean searching = true;

        int n;
        for(n = 0; searching; ++i) {
            // Each index steps 0.05π/f1 radians, so the rise from 0 to 2 takes about 20*f1
            // samples. It stops on a rounded 2.0 or 1.99; for f1 = 1 that happens at i=19.
            curve[i] = ValueUtils.roundToDecimalsDouble(Math.sin(0.2D / (f1Hz / 2.5D) * (Math.PI * ((double)i / 10.0D)) - Math.PI / 2) + 1.0D, 2);
            if (curve[i] == 2.0D || curve[i] == 1.99D) {
                searching = false;
            }
        }

        searching = true;
        for(n = 0; searching; ++n) {
            // The fall starts at 2 and ends on the first rounded 0.0, after about 20*f2 samples.
            // Both parts must fit the shared 10000-entry buffer.
            curve[i + n] = ValueUtils.roundToDecimalsDouble(Math.sin(0.14285714285714285D / (f2Hz / 3.5D) * (Math.PI * ((double)n / 10.0D)) + Math.PI / 2) + 1.0D, 2);
            if (curve[i + n] == 0.0D) {
                searching = false;
            }
        }

        // With f1 = f2 = 1 this yields 20 rising and 21 falling entries, scaled to 0..2000.
        int[] template = new int[i + n];
        for(int j = 0; j < i + n; ++j) {
            template[j] = (int)(curve[j] * 1000.0D);
        }
        return template;

    }

    /**
     * Calcula los tiempos (en ms, relativos al valle inicial) de los valles que
     * siguen a cada pico válido.
     *
     * @param samples  amplitudes de la señal
     * @param lapses   duración de cada muestra (ms o ns)
     * @param useNanos si true, umbrales en ns; si false, en ms
     */
    public static int[] detectPeakTimes(int[] samples, int[] lapses, boolean useNanos) {
        if (samples == null || lapses == null) {
            return null;
        }

        // At least 300 paired samples are needed. Null input, a shorter window, or fewer than two
        // accepted valleys all return null.
        int windowLength = Math.min(samples.length, lapses.length);
        if (windowLength < 300) {
            return null;
        }

        List<Integer> peakTimes = new ArrayList<>();
        int valleyIndex = 0;

        // mínimo inicial
        int globalMin = 99999999;

        // límites
        int windowDuration = 0;
        long accTime = 0;
        // In nanoseconds, 1.5e9 still fits in an int.
        int maxTime = 1_500, minTime = 200;
        if (useNanos) {
            maxTime *= 1_000_000;
            minTime *= 1_000_000;
        }

        // localizar el valle inicial dentro de la primera ventana
        for (int i = 0; windowDuration < maxTime && i < windowLength; i++) {
            windowDuration += lapses[i];
            if (samples[i] < globalMin) {
                globalMin = samples[i];
                valleyIndex = i;
            }
        }

        // This is only logged, and detection then starts from index 0.
        if (valleyIndex == 0) {
            try {
                throw new Exception("no valley found");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // acumular tiempo hasta valleyIndex-1
        for (int i = 0; i < valleyIndex; i++) {
            accTime += lapses[i];
        }

        // detección de picos
        int prevSample = 0;
        long prevTime = 0;
        int peakValue = -1;
        long peakTime = -1;
        // lastAmplitude starts at 1 and only ever takes accepted amplitudes, which are positive,
        // so the ratio below never divides by zero.
        int lastAmplitude = 1;
        long lastPeakTime = 0;
        long totalTime = accTime;

        for (int i = valleyIndex; i < windowLength; i++) {
            int sample = samples[i];
            totalTime += lapses[i];

            if (sample <= prevSample) {
                if (peakValue < 0) {
                    // la muestra anterior es candidata a pico
                    peakValue = prevSample;
                    peakTime = prevTime;
                }
            } else if (peakValue >= 0) {
                // vuelve a subir: la muestra anterior es el valle tras el pico
                int amplitude = peakValue - prevSample;
                // The spacing measures the peak time against the last accepted valley time, not
                // the last peak. The amplitude must be at least 40% of the previous accepted one.
                if (peakTime - lastPeakTime > minTime && (double) amplitude / lastAmplitude >= 0.4) {
                    if (useNanos) {
                        peakTimes.add((int) TimeUtils.nanosToMillis(prevTime - accTime));
                    } else {
                        peakTimes.add((int) (prevTime - accTime));
                    }
                    lastPeakTime = prevTime;
                    lastAmplitude = amplitude;
                }
                peakValue = -1;
                peakTime = -1;
            }
            prevSample = sample;
            prevTime = totalTime;
        }
        if (peakTimes.size() < 2) return null;

        // volcar lista a array
        int[] result = new int[peakTimes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = peakTimes.get(i);
        }
        return result;
    }
}
