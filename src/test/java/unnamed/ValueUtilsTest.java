/*
 * Checks the plain value helpers: how unit conversions round, the -1 fallbacks of the parsers, and
 * byte formats that must cope with unreadable input, including an XML round trip of Bundles
 * through BundleSerializer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.RENRIREL.herzservice.Tools.BundleSerializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ValueUtilsTest {

    @Test
    public void unitConversionsBothWays() {
        // Both directions round to the nearest whole unit: 180 / 2.54 = 70.87 gives 71, and 71 *
        // 2.54 = 180.34 gives 180.
        assertEquals(71, ValueUtils.cmToInches(180));
        assertEquals(180, ValueUtils.inchesToCm(71));
        // 75000 g / 453.592 = 165.35 rounds to 165, while 165 * 453.592 = 74842.7 rounds to 74843,
        // so the round trip does not land back on 75000.
        assertEquals(165, ValueUtils.gramsToPounds(75000));
        assertEquals(74843, ValueUtils.poundsToGrams(165));
        // The input is in tenths of a degree: 370 is 37.0 °C, and 37 * 9 / 5 + 32 = 98.6; -400 is
        // the point where both scales meet.
        assertEquals(98.6f, ValueUtils.celsiusToFahrenheit(370), 0.001f);
        assertEquals(-40f, ValueUtils.celsiusToFahrenheit(-400), 0.001f);
        // 60000 / 780 = 76.9 is truncated to 76, and an interval of 0 gives 0 instead of a
        // division error.
        assertEquals(76, ValueUtils.intervalToBpm(780));
        assertEquals(0, ValueUtils.intervalToBpm(0));
    }

    @Test
    public void parseFallbacks() {
        assertEquals(-1, ValueUtils.parseIntOrMinusOne(null));
        assertEquals(-1, ValueUtils.parseIntOrMinusOne("12a"));
        assertEquals(-1f, ValueUtils.parseFloatOrMinusOne(null), 0f);
        // Unlike parseIntOrMinusOne, a decimal beat rate is accepted and rounded, 71.6 to 72.
        assertEquals(72, ValueUtils.parseBpm("71.6"));
        assertEquals(-1, ValueUtils.parseBpm(""));
        // The second argument is the count of decimal places the integer carries, so -55 becomes
        // -5.5 with its sign kept.
        assertEquals("-5.5", ValueUtils.formatScaled(-55, 1));
    }

    @Test
    public void byteFormatsOfUnreadableData() {
        // Three bytes that form no valid archive give an empty list rather than an exception.
        assertTrue(ValueUtils.unzipAllIntArrays(new byte[]{1, 2, 3}).isEmpty());
        assertNull(ValueUtils.unzipFirstEntry(ValueUtils.packTwoIntArrays(null, null)));

        // deserialize keeps only the asked attributes under the given root
        Bundle a = new Bundle();
        a.putString("attributeName", "duration");
        a.putString("attribute", "60");
        Bundle b = new Bundle();
        b.putString("attributeName", "other");
        b.putString("attribute", "<&>");
        // The second attribute holds XML special characters, so the round trip checks that they
        // are escaped and restored.
        byte[] xml = BundleSerializer.serialize("measurementData", Arrays.asList(a, b)).getBytes();
        List<Bundle> read = BundleSerializer.deserialize(xml, "measurementData", Arrays.asList("duration", "other"));
        assertEquals("60", read.get(0).getString("attribute"));
        assertEquals("<&>", read.get(1).getString("attribute"));
        // With only duration asked for, the other Bundle is dropped, and a root name not in the
        // XML gives an empty list.
        assertEquals(1, BundleSerializer.deserialize(xml, "measurementData", Arrays.asList("duration")).size());
        assertTrue(BundleSerializer.deserialize(xml, "sessionData", Arrays.asList("duration")).isEmpty());
    }
}
