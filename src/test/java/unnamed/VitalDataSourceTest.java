/*
 * Drives VitalDataSource against the Robolectric application's database the way the app stores
 * data: diary entries of several kinds, blood glucose with insulin, and HRV and respiration
 * recordings kept as packed sessions. It also covers the upload bookkeeping that turns these
 * entries into Measurement, Segment and Vital objects. Each recording is written as a history row
 * first, with the session then linked to it, and is read back through the entry getters. The
 * upload tests check that ids stay the same across retries until a sync mark, and that editing a
 * synced entry queues it again.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.RENRIREL.herzservice.Objects.DiaryEntry;
import com.RENRIREL.herzservice.Tools.BundleSerializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.zip.GZIPInputStream;

import garlavio.healthcare.data.vital.Measurement;
import garlavio.healthcare.data.vital.Segment;
import garlavio.healthcare.data.vital.Vital;

@RunWith(RobolectricTestRunner.class)
public class VitalDataSourceTest {

    /** 2024-03-05 12:00 UTC in epoch minutes, and the next day */
    private static final int DAY1 = 28494000;
    /**
     * Kept in epoch minutes like DAY1, so one day is 24 * 60 = 1440 later; the upload tests
     * multiply by 60 to get seconds.
     */
    private static final int DAY2 = DAY1 + 24 * 60;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test method, and the tests expect the store to start
     * without entries; getPendingHistoryIds, for example, is expected to hold only the new id.
     */
    private final VitalDataSource vds = new VitalDataSource(context);

    /** A pulse curve of 600 samples 33 ms apart with a valley every 24 samples (792 ms). */
    private final int[] lumi = new int[600];
    private final int[] deltas = new int[600];

    {
        for (int i = 0; i < lumi.length; i++) {
            // Values run from 1120 at i % 24 == 0 down to 1000 at i % 24 == 12 and back up, a V
            // shape that repeats every 24 samples; at 33 ms per sample the 600 samples span 19800
            // ms.
            lumi[i] = 1000 + 10 * Math.abs(i % 24 - 12);
            deltas[i] = 33;
        }
    }

    /** What CameraTools.emitResult stores for an HRV measurement; returns the history id. */
    private int saveHrvAsCameraTools(int dt, int[] values, int[] times) {
        // Both arrays go into one packed blob; null arrays stand for a recording that produced no
        // series.
        byte[] zip = ValueUtils.packTwoIntArrays(values, times);
        // The session info records the total length of the recording, the sum of the sample
        // intervals (19800 ms for the test curve), or 0 when there are none.
        String info = new BundleSerializer().serializeTotal(times == null ? 0 : AndroidUtils.sumArray(times));
        vds.saveDiaryEntry(dt, "", 6, true);
        // Read right after the insert, so the largest history id is taken to be the entry just
        // saved; the session id below is found the same way, and the two are then linked.
        int id = vds.getMaxValue("history", "id");
        vds.saveSession(AndroidUtils.getVersionCode(context), zip, ValueUtils.zipBytes(info.getBytes()), false);
        vds.linkSession(id, vds.getMaxValue("session", "id"));
        return id;
    }

    private static int[] gunzipInts(byte[] data) throws IOException {
        // Decompresses the whole stream first, then reads it as big-endian 4-byte ints; trailing
        // bytes short of a full group of four are ignored because the length is divided down.
        DataInputStream in = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(data)));
        byte[] bytes = in.readAllBytes();
        int[] values = new int[bytes.length / 4];
        in = new DataInputStream(new ByteArrayInputStream(bytes));
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    @Test
    public void diaryEntriesSavedListedEditedAndDeleted() {
        // weight as FragmentPersonalData stores it, blood pressure as FragmentDiaryEntry formats it
        vds.saveDiaryEntry(DAY1, "72300", 4, true);
        vds.saveDiaryEntry(DAY1 + 30, ValueUtils.padLeft(120, 3) + "/" + ValueUtils.padLeft(80, 3), 2, true);
        vds.saveDiaryEntry(DAY2, "74000", 4, true);

        // With Integer.MIN_VALUE the newest weight comes back; with DAY2 - 1 the DAY2 entry is
        // left out and the DAY1 one is returned, so the second argument acts as an upper time
        // bound.
        assertEquals("74000", vds.getLatestEntry(4, Integer.MIN_VALUE).getNote());
        assertEquals("72300", vds.getLatestEntry(4, DAY2 - 1).getNote());

        // Days come newest first, and each Bundle carries the day's time under dt and the day's
        // entry kinds as strings; the kinds are compared as a set because their order is not
        // asserted.
        List<Bundle> days = vds.getRecentDiaryDays(DAY2);
        assertEquals(2, days.size());
        assertEquals(DAY2, days.get(0).getInt("dt"));
        assertEquals(DAY1, days.get(1).getInt("dt"));
        assertEquals(new HashSet<>(Arrays.asList("2", "4")), new HashSet<>(Arrays.asList(days.get(1).getStringArray("kind"))));

        List<DiaryEntry> day1 = vds.getDiaryEntries(DAY1, DAY1 + 60);
        assertEquals(2, day1.size());
        // The blood pressure entry at DAY1 + 30 is expected first, ahead of the weight at DAY1.
        DiaryEntry bp = day1.get(0);
        assertEquals(2, bp.getType());
        // The padded note "120/ 80" still splits into 120 and 80.
        assertEquals(120, AndroidUtils.firstSegmentInt(bp.getNote()));
        assertEquals(80, AndroidUtils.secondSegmentInt(bp.getNote()));

        // Editing changes both the note and the timestamp of the existing row, and the entry keeps
        // its id.
        vds.saveHistoryValue(bp.getEntryId(), DAY1 + 40, "130/ 85");
        DiaryEntry edited = vds.getLatestEntryOfKind(2, DAY2);
        assertEquals("130/ 85", edited.getNote());
        assertEquals(DAY1 + 40, edited.getTimestamp());

        vds.deleteDiaryEntry(edited.getEntryId());
        assertNull(vds.getLatestEntryOfKind(2, DAY2));
        // Deleting removes only the edited entry, so the weight of that day remains.
        assertEquals(1, vds.getDiaryEntries(DAY1, DAY1 + 60).size());
    }

    @Test
    public void bloodGlucoseWithInsulin() {
        vds.saveDiaryEntry(DAY1, "1", 11, true);
        // No entry id is passed here: the glucose values attach to the kind 11 entry saved just
        // before, whose id is looked up afterwards.
        vds.addBloodGlucose(140, 12);
        int id = vds.getLatestEntry(11, Integer.MIN_VALUE).getEntryId();

        Bundle stored = vds.getBloodGlucoseBundle(id);
        assertEquals(140, stored.getInt("mg"));
        assertEquals(12, stored.getInt("insulinUnits"));

        vds.saveBloodGlucose(id, 150, 8);
        DiaryEntry entry = vds.getBloodGlucoseEntry(id);
        assertEquals(150, entry.getRate());
        // The label and the ratio are derived from the stored 150 and 8 and shown as text with one
        // decimal place.
        assertEquals("8.3", entry.getRateLabel());
        assertEquals("0.8", entry.getRatioText());

        vds.deleteBloodGlucoseEntry(id);
        assertNull(vds.getBloodGlucoseEntry(id));
        // After deletion the bundle is empty rather than null, and the kind 11 diary entry is gone
        // as well.
        assertTrue(vds.getBloodGlucoseBundle(id).isEmpty());
        assertNull(vds.getLatestEntry(11, Integer.MIN_VALUE));
    }

    @Test
    public void hrvSessionReadBackAndUploadedOnce() throws IOException {
        int id = saveHrvAsCameraTools(DAY1, lumi, deltas);

        DiaryEntry entry = vds.getSessionEntry(id, DAY1);
        // Values and times come back unchanged through the packing and the session link.
        assertArrayEquals(lumi, entry.getIbiValues());
        assertArrayEquals(deltas, entry.getIbiTimes());
        assertEquals(AndroidUtils.getVersionCode(context), vds.getSessionData(id).getInt("versionCode"));

        // Until it is marked synced, the HRV entry is the only pending one.
        assertEquals(Arrays.asList(id), vds.getPendingHistoryIds());
        List<Measurement> measurements = new ArrayList<>();
        List<Segment> segments = new ArrayList<>();
        vds.collectMeasurementsForUpload(id, measurements, segments);

        Measurement m = measurements.get(0);
        assertEquals(75, (int) m.getAvgPulse()); // 60000 / 792 ms, truncated as the diary shows it
        // The start is the entry's minute times 60, so measurements are timed in epoch seconds.
        assertEquals(DAY1 * 60, (int) m.getStart());
        // ends with its last segment: one stretched sample per ms
        assertEquals(DAY1 * 60 + 19, (int) m.getEnd());
        assertEquals(1, segments.size());
        // The segment is tied to the measurement through the id of the measurement's first wave.
        assertEquals(segments.get(0).getWave(), m.getWaves().get(0).getId());
        int[] amplitude = gunzipInts(segments.get(0).getLightAmplitude());
        // 19768 values: the 600 samples plus 32 filled values in each of the 599 gaps of 33 ms,
        // one value per millisecond; 19768 ms ends 19 whole seconds after the start, as asserted
        // above.
        assertEquals(600 + 599 * 32, amplitude.length);
        // The test expects index 32 to hold the first sample of the curve.
        assertEquals(lumi[0], amplitude[32]);

        // a retry before the sync sends the same ids
        List<Measurement> retry = new ArrayList<>();
        List<Segment> retrySegments = new ArrayList<>();
        vds.collectMeasurementsForUpload(id, retry, retrySegments);
        // Ids are kept between calls, so a repeated upload before markMeasurementSynced refers to
        // the same records.
        assertEquals(m.getId(), retry.get(0).getId());
        assertEquals(segments.get(0).getId(), retrySegments.get(0).getId());

        vds.markMeasurementSynced(m.getId());
        assertTrue(vds.getPendingHistoryIds().isEmpty());

        // Removes the history entry together with its session, so both getters come back empty.
        vds.deleteAllForHistory(id);
        assertNull(vds.getSessionEntry(id, DAY1));
        assertTrue(vds.getSessionData(id).isEmpty());

        // a recording of 1500 ms or less leaves CameraTools with no series: nothing to show or send
        int shortId = saveHrvAsCameraTools(DAY2, null, null);
        // With null arrays there is no entry to read back, and collectMeasurementsForUpload adds
        // nothing.
        assertNull(vds.getSessionEntry(shortId, DAY2));
        measurements.clear();
        segments.clear();
        vds.collectMeasurementsForUpload(shortId, measurements, segments);
        assertTrue(measurements.isEmpty());
    }

    @Test
    public void respirationRecordReadBackAsEntry() {
        // the settings FragmentRespiration hands to CameraTools.setSettings
        Bundle settings = new Bundle();
        settings.putFloat("inhaleTime", 4.5f);
        settings.putFloat("exhaleTime", 5.5f);
        settings.putInt("duration", 300);
        settings.putInt("constMental", 3);
        settings.putInt("constPhysical", 2);

        vds.saveDiaryEntry(DAY1, "", 14, true);
        int id = vds.getMaxValue("history", "id");
        // The settings and the packed curve are stored against the id of the kind 14 entry.
        vds.saveRespiration(id, settings, ValueUtils.packTwoIntArrays(lumi, deltas));

        DiaryEntry entry = vds.getRespirationEntry(id);
        // The entry reuses the blood pressure fields: the duration goes in systolic, the mental
        // and physical constants in diastolic and pulse, and the inhale and exhale times in the
        // value texts.
        assertEquals(300, entry.getSystolic());
        assertEquals("4.5", entry.getMainValueText());
        assertEquals("5.5", entry.getSecondaryValueText());
        assertEquals(3, entry.getDiastolic());
        assertEquals(2, entry.getPulse());
        assertArrayEquals(lumi, entry.getIbiValues());
        assertArrayEquals(deltas, entry.getIbiTimes());

        List<Measurement> measurements = new ArrayList<>();
        vds.collectMeasurementsForUpload(id, measurements, new ArrayList<Segment>());
        // The same curve as in the HRV test gives the same average pulse of 75.
        assertEquals(75, (int) measurements.get(0).getAvgPulse());

        vds.deleteRespirationEntry(id);
        // After deletion the entry getter still returns an object, only without the curve, while
        // the diary entry itself is removed.
        assertNull(vds.getRespirationEntry(id).getIbiValues());
        assertNull(vds.getLatestEntry(14, Integer.MIN_VALUE));
    }

    @Test
    public void pendingVitalsSyncedAndRequeuedByAnEdit() {
        vds.saveDiaryEntry(DAY1, "72300", 4, true);
        int weightId = vds.getMaxValue("history", "id");
        vds.saveDiaryEntry(DAY1, "120/ 80", 2, true);
        vds.saveDiaryEntry(DAY1 + 5, "60", 13, true);      // a percentage: third constitution
        vds.saveDiaryEntry(DAY1 + 6, "90/100", 2, true);   // invalid pair: no vital
        vds.saveDiaryEntry(DAY1 + 7, "", 11, true);        // no meal tag
        vds.addBloodGlucose(100, 4);
        vds.saveDiaryEntry(DAY1 + 8, "\ntext", 5, true);   // notes are no vitals

        List<Vital> vitals = vds.getPendingVitals();
        // Four of the seven entries become vitals: glucose, the percentage, the valid blood
        // pressure and the weight. They come newest first, so the two DAY1 entries follow the
        // others.
        assertEquals(4, vitals.size());
        Vital glucose = vitals.get(0);
        assertEquals(100, (int) glucose.getGlu());
        assertEquals(4, (int) glucose.getIns());
        assertEquals(Vital.MeasurementTime.values()[2], glucose.getMt());
        assertEquals(Vital.PersonalConstitution.values()[2], vitals.get(1).getPc());
        // two entries of the same minute get distinct times
        assertEquals(new HashSet<>(Arrays.asList(DAY1 * 60, DAY1 * 60 + 1)),
                new HashSet<>(Arrays.asList(vitals.get(2).getTs(), vitals.get(3).getTs())));
        // The two DAY1 vitals may come in either order, so the weight is picked by its non-null w.
        Vital weight = vitals.get(2).getW() != null ? vitals.get(2) : vitals.get(3);
        assertEquals(72300, (int) weight.getW());

        vds.markVitalsSynchronized(vitals);
        assertTrue(vds.getPendingVitals().isEmpty());

        // Editing the synced weight queues it again under the same vital id, now with the new
        // value.
        vds.saveHistoryValue(weightId, DAY1, "73000");
        List<Vital> again = vds.getPendingVitals();
        assertEquals(1, again.size());
        assertEquals(73000, (int) again.get(0).getW());
        assertEquals(weight.getId(), again.get(0).getId());
    }
}
