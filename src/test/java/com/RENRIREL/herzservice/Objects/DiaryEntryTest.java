/*
 * Checks how diary entries turn stored notes and measured values into display text: unit
 * conversion, placeholders for notes that don't parse, tag strings and tenths formatting, using
 * the Android context that Robolectric supplies.
 */
package com.RENRIREL.herzservice.Objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.RENRIREL.herzservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiaryEntryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds entries that differ only in type and note, so each assertion shows how getDisplayText
     * reads that one note for the chosen unit system.
     */
    private String text(int type, String note, boolean imperial) {
        return new DiaryEntry(1, 0, note, type, true).getDisplayText(context, imperial);
    }

    @Test
    public void displayTextsParseTheStoredNotes() {
        String invalid = context.getString(R.string.invalid);
        // height in cm, weight in g: metric as m and kg, imperial converted to inches and pounds
        assertEquals("1.75", text(3, "175", false));
        // 175 cm is about 68.9 inches, which is shown rounded as 69.
        assertEquals("69", text(3, "175", true));
        assertEquals("72.3", text(4, "72300", false));
        // 72300 g is 72.3 kg, or about 159.4 lb, which is shown as 159.
        assertEquals("159", text(4, "72300", true));
        // notes that are no number
        assertEquals("---", text(3, "tall", false));
        // The same unparsable note gives "---" in metric but the invalid string in imperial. A
        // null weight note is also invalid in imperial, while type 5 with no note gives null.
        assertEquals(invalid, text(3, "tall", true));
        assertEquals(invalid, text(4, null, true));
        assertNull(text(5, null, false));
        // tags of glucose and constitution entries
        assertEquals(context.getString(R.string.bloodGlucose_past_meal), text(11, "1", false));
        assertEquals(invalid, text(11, "x", false));
        assertEquals(context.getString(R.string.const_super), text(13, "4", false));
    }

    @Test
    public void valueTextsFormatTenths() {
        DiaryEntry entry = new DiaryEntry(14);
        entry.setMeasurements(300, 72.46f, 0f, 3, 2);
        // 72.46 is shown as 72.4, so the value is cut to tenths rather than rounded.
        assertEquals("72.4", entry.getMainValueText());
        // A secondary value of 0 is shown as the placeholder rather than as a number.
        assertEquals("---", entry.getSecondaryValueText());
        entry.setRates(99, 0);
        // A second rate of 0 still gives "0.0" rather than a failure.
        assertEquals("0.0", entry.getRatioText());
        assertEquals("5.5", entry.getRateLabel());
    }
}
