/*
 * Stores diary history rows in SQLite, together with the blood-glucose, session, respiration and
 * cloud-status rows linked to them, and turns rows that are not yet synced into Vital and
 * Measurement objects for upload. The connection comes from the DatabaseManager singleton and is
 * kept in the shared `database` field. Most public methods call openDatabase, run one private
 * helper, then call closeDatabase. Helpers that touch `database` without opening it first, such as
 * insertHistory, loadBloodGlucoseVital and the init…CloudStatus methods, rely on a caller that
 * already opened it. Measurements are uploaded by calling getPendingHistoryIds, then
 * collectMeasurementsForUpload for each id (which runs parseSegments), then markMeasurementSynced
 * or markMeasurementPending.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.RENRIREL.herzservice.Objects.DiaryEntry;
import com.RENRIREL.herzservice.R;
import com.RENRIREL.herzservice.Tools.BundleSerializer;
import com.RENRIREL.herzservice.Tools.HealthDataUploader;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import garlavio.healthcare.data.vital.Chip;
import garlavio.healthcare.data.vital.Measurement;
import garlavio.healthcare.data.vital.Segment;
import garlavio.healthcare.data.vital.Vital;
import garlavio.healthcare.data.vital.Wave;

public class VitalDataSource {
    private final String tag = "VitalisDataSource";

    /**
     * Used for debug and error logging, for reading and writing preferences, and for string
     * resources.
     */
    private Context context;

    // cloud status values
    private final int statusNone = 0;
    private final int statusPending = 1;
    /**
     * The queries treat a status below statusSynced, or a missing status row (NULL through the
     * LEFT JOIN), as still waiting for upload.
     */
    private final int statusSynced = 2;

    /**
     * Set by each openDatabase call and then used by every helper, so helpers that don't open it
     * themselves must run between a caller's openDatabase and closeDatabase.
     */
    private SQLiteDatabase database;

    /**
     * Only registers a DatabaseOpenHelper with the DatabaseManager singleton. No connection is
     * opened here; each operation opens one later through openDatabase.
     */
    public VitalDataSource(Context context) {
        AndroidUtils.logDebug(context, tag, "VitalisDataSource Constructor");
        this.context = context;
        DatabaseManager.initializeInstance(new DatabaseOpenHelper(context));
    }

    /**
     * A comma list pasted straight into an SQL `IN (...)` clause, used to choose the history kinds
     * shown in the diary views (getRecentDiaryDays and getDiaryEntries).
     */
    private String getDiaryKinds() {
        return "2,11,5,6,14,13,4";
    }

    /**
     * These are the kinds that getPendingVitals turns into Vital objects. Each number here has a
     * matching case in that method's switch, so a kind added here also needs a case there, or its
     * rows are read but dropped.
     */
    private String getVitalKinds() {
        return "2,11,13,4,1,12,3";
    }

    /**
     * Kinds handled as measurements with wave data. collectMeasurementsForUpload reads session
     * ticks for kind 6 and respiration data for any other kind from this list.
     */
    private String getMeasurementKinds() {
        return "6,14";
    }

    /**
     * Needs an open database. Both blobs are stored as given; `ticks` is the column that
     * getSessionData, getSessionEntry and loadSegmentsByHistory read back later.
     */
    private void insertSession(int version, byte[] blob1, byte[] blob2, boolean guestMode) {
        ContentValues values = new ContentValues();
        values.put("versionCode", version);
        values.put("ticks", blob1);
        values.put("binData", blob2);
        values.put("guestmode", guestMode);

        database.insert("session", null, values);
    }

    /**
     * Needs an open database. `dt` is in minutes since the Unix epoch, as the `dt*60` in
     * getRecentDiaryDays and the minute conversions elsewhere show. `kind` picks which queries
     * return the row.
     */
    private void insertHistory(int dt, String val, int kind, Boolean ismanual) {
        AndroidUtils.logDebug(context, tag, "insert dt: " + dt + " kind: " + kind + " value: " + val + " ismanual: " + ismanual);
        ContentValues values = new ContentValues();
        values.put("dt", dt);
        values.put("val", val);
        values.put("kind", kind);
        values.put("ismanual", ismanual);

        database.insert("history", null, values);
    }

    /**
     * Needs an open database. Any exception, including one from the cloud-status update, is caught
     * and logged here, so the caller gets no failure signal.
     */
    private void updateHistory(int pkHistory, int dt, String val) {
        try {
            ContentValues newValues = new ContentValues();
            newValues.put("dt", dt);
            newValues.put("val", val);
            String whereClause = "id = " + pkHistory;
            int affectedRows = database.update("history", newValues, whereClause, null);
            AndroidUtils.logDebug(context, tag, "update pk: " + pkHistory + " dt: " + dt + " value: " + val + " affectedRows: " + affectedRows);

            // Editing a history value sets its vital cloud status back to statusPending, so
            // getPendingVitals picks it up again. This runs on the database the caller already
            // opened.
            updateVitalCloudStatus(pkHistory, null, statusPending);
        } catch (Exception e) {
            e.printStackTrace();
            AndroidUtils.logError(context, tag, e);
        }
    }

    /**
     * Deletes only the history row. Linked glucose, session and respiration rows are removed by
     * the separate helpers that deleteAllForHistory, deleteBloodGlucoseEntry and
     * deleteRespirationEntry call.
     */
    private void deleteHistory(int pkHistory) {
        String whereClause = "id = " + pkHistory;
        int affectedRows = database.delete("history", whereClause, null);

        AndroidUtils.logDebug(context, tag, "deleted " + affectedRows + " diary entries for pkHistory: " + pkHistory);
    }

    /**
     * Needs an open database. Adds one h2fk row that links a history row to a session row, which
     * the session queries later join on.
     */
    private void insertSessionLink(int pkHistory, int pkSession) {
        ContentValues values = new ContentValues();
        values.put("pkHistory", pkHistory);
        values.put("pkSession", pkSession);

        database.insert("h2fk", null, values);
    }

    /**
     * Needs an open database. The new row is keyed by pkHistory; it is read back by
     * loadBloodGlucose, loadBloodGlucoseVital and getBloodGlucoseEntry.
     */
    private void insertBloodGlucose(int pkHistory, int bloodGlucose, int insulinUnits) {
        ContentValues values = new ContentValues();
        values.put("pkHistory", pkHistory);
        values.put("bloodGlucose", bloodGlucose);
        values.put("insulinUnits", insulinUnits);

        database.insert("tbloodclucose", null, values);
    }

    private void updateBloodGlucose(int pkHistory, int bloodGlucose, int insulinUnits) {
        ContentValues values = new ContentValues();
        values.put("bloodGlucose", bloodGlucose);
        values.put("insulinUnits", insulinUnits);

        // Matches on the history key, not on the row's own id, so every glucose row linked to that
        // history row is changed. If none exists, nothing is changed.
        String whereClause = "pkHistory = " + pkHistory;
        database.update("tbloodclucose", values, whereClause, null);
    }

    /**
     * Unlike the insert and update helpers, this opens and closes the database itself. A failure
     * is only printed, so callers can't tell it from a delete of zero rows.
     */
    private void deleteBloodGlucoseForHistory(int pkHistory) {
        if (this.openDatabase()) {
            try {
                String whereClause = "pkHistory = " + pkHistory;
                int affectedRows = database.delete("tbloodclucose", whereClause, null);

                AndroidUtils.logDebug(context, tag, "deleted " + affectedRows + " from table tbloodclucose for pkHistory: " + pkHistory);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.closeDatabase();
        }
    }

    private void deleteSessionLink(int pkHistory) {
        if (this.openDatabase()) {
            try {
                String whereClause = "pkHistory = " + pkHistory;
                int affectedRows = database.delete("h2fk", whereClause, null);

                AndroidUtils.logDebug(context, tag, "deleted " + affectedRows + " from table h2fk for pkHistory: " + pkHistory);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.closeDatabase();
        }
    }

    private void deleteSessionForHistory(int pkHistory) {
        if (this.openDatabase()) {
            try {
                // The session id is found through h2fk, so this must run while the link row still
                // exists. Where `=` compares with a subquery, SQLite uses the first row that
                // subquery returns.
                String whereClause = "id = (SELECT pkSession FROM h2fk WHERE pkHistory = " + pkHistory + ")";
                int affectedRows = database.delete("session", whereClause, null);

                AndroidUtils.logDebug(context, tag, "deleted " + affectedRows + " from table session for pkHistory: " + pkHistory);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.closeDatabase();
        }
    }

    /**
     * Needs an open database. Columns are read by position from `SELECT *`, so this depends on the
     * table's column order (0 = pk, 1 = value, 2 = insulin). If zero or more than one row matches,
     * the Bundle is returned empty.
     */
    private Bundle loadBloodGlucose(int pkHistory) {
        String sqlStr = "SELECT * FROM tbloodclucose WHERE pkHistory = " + pkHistory;

        Bundle data = new Bundle();
        try {
            Cursor c = database.rawQuery(sqlStr, null);

            if (c.getCount() == 1) {
                c.moveToFirst();
                int pk = c.getInt(0);
                int val = c.getInt(1);
                int insulin = c.getInt(2);

                data.putInt("pk", pk);
                data.putInt("mg", val);
                data.putInt("insulinUnits", insulin);
            }

            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Public, but it doesn't open the database: getPendingVitals calls it inside its own open
     * connection. Returns null when no glucose row exists. Both ints are narrowed to short before
     * they go into the Vital.
     */
    public Vital loadBloodGlucoseVital(int pkHistory, int dt, Vital.MeasurementTime time) {
        String sqlStr = "SELECT * FROM tbloodclucose WHERE pkHistory = " + pkHistory;

        Vital vital = null;
        try {
            Cursor c = database.rawQuery(sqlStr, null);

            if (c.moveToFirst()) {
                int val = c.getInt(1);
                int insulin = c.getInt(2);

                vital = Vital.bloodGlucose((short) val, (short) insulin, time, dt);
            }

            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vital;
    }

    /**
     * Only updates an existing glucose row for this history id. Nothing is inserted when none
     * exists; addBloodGlucose is the path that creates one.
     */
    public void saveBloodGlucose(int pkHistory, int val, int insulin) {
        if (this.openDatabase()) {
            this.updateBloodGlucose(pkHistory, val, insulin);
            this.closeDatabase();
        }
    }

    /**
     * Runs the edit and the reset of the vital's cloud status to pending on one open connection.
     */
    public void saveHistoryValue(int pkDiaryEntry, int dt, String value) {
        if (this.openDatabase()) {
            this.updateHistory(pkDiaryEntry, dt, value);
            this.closeDatabase();
        }
    }

    private List<Segment> loadRespirationSegments(Measurement measurement, int pkHistory, int dt, String[] segmentIds) {
        List<Segment> resultList = new ArrayList<>();

        // Reads only the kind 1 row, which is the raw array blob that saveRespiration stores next
        // to the zipped kind 3 attribute row.
        String sqlStr = "SELECT binData FROM trespiration WHERE pkHistory = " + pkHistory + " AND kind = 1";
        AndroidUtils.logDebug(context, tag, sqlStr);
        try {
            Cursor c = database.rawQuery(sqlStr, null);
            resultList = this.parseSegments(measurement, c, dt, segmentIds);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultList;
    }

    private List<Segment> loadSegmentsByHistory(Measurement measurement, int pkHistory, int dt, String[] segmentIds) {
        List<Segment> resultList = new ArrayList<>();

        // A history id of 0 or less skips the query and returns an empty list, leaving the
        // measurement's metrics unset.
        if (pkHistory > 0) {
            // Follows the h2fk link from the history row to its session and reads that session's
            // ticks blob.
            String sqlStr = "SELECT ticks FROM session t INNER JOIN h2fk t2 ON t.id = t2.pkSession WHERE t2.pkHistory = " + pkHistory;
            AndroidUtils.logDebug(context, tag, sqlStr);
            try {
                Cursor c = database.rawQuery(sqlStr, null);
                resultList = this.parseSegments(measurement, c, dt, segmentIds);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resultList;
    }

    /**
     * Only the first cursor row is used, and its blob must unzip to exactly two arrays (values and
     * deltas). Otherwise the measurement stays unset and an empty list is returned. The cursor is
     * closed in every case.
     */
    private List<Segment> parseSegments(Measurement measurement, Cursor c, int dt, String[] segmentIds) {
        List<Integer> interpolatedValues = new ArrayList<>();

        // Process the raw byte data
        if (c.moveToFirst()) {
            // The blob is expected to hold two zipped int arrays: the sample values and, for each
            // one, the count of positions it spans.
            byte[] data = c.getBlob(0);

            List<int[]> ibiSeries = ValueUtils.unzipAllIntArrays(data);

            if (ibiSeries.size() == 2) {
                int[] values = ibiSeries.get(0);
                int[] deltas = ibiSeries.get(1);

                // `ticks` are the intervals between detected peaks, i.e. the successive
                // differences of the peak times. All the metrics below are computed from these
                // intervals.
                int[] ticks = HrvUtils.differences(SignalProcessor.detectPeakTimes(values, deltas, false));
                int sdnn = (int) HrvUtils.stdDev(ticks);
                double rmssd = HrvUtils.rmssd(ticks);
                int nn50 = HrvUtils.countLargeJumps(ticks);
                // The denominator is the number of successive interval pairs (length − 1), or 0
                // when no intervals exist. For 11 intervals of which 3 jumps count as large, that
                // gives percentage(3, 10).
                int pnn50 = HrvUtils.percentage(nn50, ticks != null ? ticks.length - 1 : 0);
                int avgRRi = HrvUtils.meanInterval(ticks);
                // The pulse is derived from the mean interval, not counted from peaks, so it moves
                // with avgRRi.
                int avgPulse = ValueUtils.intervalToBpm(avgRRi);
                // The score is the log-scaled RMSSD, truncated to int.
                int hrv = (int) HrvUtils.logScale(rmssd);
                int si = HrvUtils.stressIndex(ticks);
                double sdsd = HrvUtils.sdsd(ticks);

                measurement.setStressIndex(si);
                measurement.setHrvScore(hrv);
                measurement.setSdnn(sdnn);
                // RMSSD and SDSD are computed as doubles but stored truncated to int.
                measurement.setRmssd((int) rmssd);
                measurement.setNn50(nn50);
                measurement.setAvgPulse(avgPulse);
                measurement.setSdsd((int) sdsd);
                measurement.setPNN50(pnn50);
                measurement.setAvgRRi(avgRRi);

                long st3 = System.currentTimeMillis();
                // interpolate (hi-res stretch)
                for (int i = 0; i < values.length; i++) {
                    if (i > 0) {
                        int val = values[i - 1];
                        int len = deltas[i];
                        for (int j = 0; j < len - 1; j++) {
                            interpolatedValues.add(val);
                        }
                    }
                    interpolatedValues.add(values[i]);
                }
                long converted = (System.currentTimeMillis() - st3);
                AndroidUtils.logDebug(context, tag, "converted lumi array in " + converted + " ms");
            }
        }
        // Closed on every path, including when the blob is empty or has the wrong shape, so
        // callers must not use the cursor afterwards.
        c.close();

        // Post-process data -> split -> zip
        List<Segment> results = new ArrayList<>();
        if (!interpolatedValues.isEmpty()) {
            // Correlation identifier shared by all segments of the interval
            String waveId = HealthDataUploader.newObjectId();

            Integer[] intdata = new Integer[interpolatedValues.size()];
            interpolatedValues.toArray(intdata);

            // Split at 60.000 elements
            long st = System.currentTimeMillis();
            // A long recording becomes several segments. With the existing 60,000-element parts,
            // 130,000 samples give three segments.
            List<Integer[]> subdata = AndroidUtils.splitArray(intdata, 60000);
            long dur = (System.currentTimeMillis() - st);
            AndroidUtils.logDebug(context, tag, "splitted lumi array of length: " + intdata.length + " in " + subdata.size() + " parts in " + dur + " ms");

            // The first segment starts at the entry time: dt minutes converted to epoch
            // milliseconds.
            long segmentStart = TimeUtils.minutesToMillis(dt);

            for (int idx = 0; idx < subdata.size(); idx++) {
                Integer[] curarr = subdata.get(idx);

                // unbox and convert the array
                int[] uncurarr = new int[curarr.length];
                for (int j = 0; j < curarr.length; j++) {
                    uncurarr[j] = curarr[j];
                }

                Segment segment = new Segment();

                // a new id is used if the input dataset contains too few ids
                String segmentId = HealthDataUploader.newObjectId();
                // Stored ids are used by position, so the n-th part always gets the n-th id saved
                // from the first upload. Parts beyond the stored count keep the new id made above.
                if (segmentIds != null && idx < segmentIds.length) {
                    segmentId = segmentIds[idx];
                }
                segment.setId(segmentId);
                segment.setWave(waveId);

                long st5 = System.currentTimeMillis();
                byte[] bytes = ValueUtils.gzipInts(uncurarr);
                long durz = (System.currentTimeMillis() - st5);
                AndroidUtils.logDebug(context, tag, "zipped int segment in " + durz + " ms");

                segment.setLightAmplitude(bytes);

                // Each element counts as one millisecond on this timeline. For dt = 1000, the
                // first part spans 60,000,000 to 60,060,000 ms and the next one starts at
                // 60,060,001.
                long end = curarr.length + segmentStart;
                segment.setStart(segmentStart);
                segment.setEnd(end);

                segmentStart = 1L + end;

                results.add(segment);
            }
        }
        return results;
    }

    /**
     * Puts the shared connection into `database`. Returns false when DatabaseManager throws; every
     * caller then skips its work and doesn't call closeDatabase.
     */
    public boolean openDatabase() {
        boolean success = false;

        try {
            database = DatabaseManager.getInstance().openDatabase();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            AndroidUtils.logInfo(context, tag, Log.getStackTraceString(e));
        }

        return success;
    }

    /**
     * Should only follow a successful openDatabase, so that the opens and closes on
     * DatabaseManager stay paired.
     */
    public void closeDatabase() {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Needs an open database. A positive pkHistory takes precedence over pkVital. pkVital is bound
     * as a query argument, while pkHistory is concatenated into the clause. When neither is
     * usable, the update is only logged.
     */
    private void updateVitalCloudStatus(int pkHistory, String pkVital, int status) {
        try {
            ContentValues newVitalValues = new ContentValues();
            newVitalValues.put("status", status);

            String whereClause = null;
            String[] whereArgs = null;
            if (pkHistory > 0) {
                whereClause = "pkHistory = " + pkHistory;
            } else if (pkVital != null) {
                whereClause = "pkVital = ?";
                whereArgs = new String[]{pkVital};
            }

            if (whereClause != null) {
                AndroidUtils.logDebug("UPDATE tcloudstatusvital WHERE " + whereClause);

                int affectedRows = database.update("tcloudstatusvital", newVitalValues, whereClause, whereArgs);
                AndroidUtils.logDebug(context, tag, "update cloud status to: " + status + " affectedRows: " + affectedRows);

            } else AndroidUtils.logInfo(context, tag, "error updateVital pkHistory = " + pkHistory + " pkVital = " + pkVital);
        } catch (Exception e) {
            e.printStackTrace();
            AndroidUtils.logInfo(context, tag, Log.getStackTraceString(e));
        }
    }

    /**
     * Opens its own connection. It changes the tcloudstatus row whose measurement id matches, and
     * that row only exists after collectMeasurementsForUpload has called
     * initMeasurementCloudStatus.
     */
    private void updateMeasurementCloudStatus(String pkMeasurement, int status) {
        if (this.openDatabase()) {
            try {
                ContentValues newMeasurementValues = new ContentValues();
                newMeasurementValues.put("status", status);

                String whereClause = "pkMeasurement = ?";
                int affectedRows = database.update("tcloudstatus", newMeasurementValues, whereClause, new String[]{pkMeasurement});
                AndroidUtils.logDebug(context, tag, "update measurement cloud status to: " + status + " affectedRows: " + affectedRows);
            } catch (Exception e) {
                e.printStackTrace();
                AndroidUtils.logInfo(context, tag, Log.getStackTraceString(e));
            }
            this.closeDatabase();
        }
    }

    // ------------------------------ Public Stuff ----------------------------------------------

    public void saveSession(int version, byte[] blob1, byte[] blob2, boolean guestMode) {
        if (this.openDatabase()) {
            this.insertSession(version, blob1, blob2, guestMode);
            this.closeDatabase();
        }
    }

    /**
     * Needs an open database, and getPendingVitals calls it inside its own connection. No status
     * is written, so the new row's status comes from the column default.
     */
    public void initVitalisCloudStatus(int pkHistory, String pkVital) {
        ContentValues values = new ContentValues();
        values.put("pkHistory", pkHistory);
        values.put("pkVital", pkVital);

        try {
            database.insert("tcloudstatusvital", null, values);
        } catch (Exception e) {
            e.printStackTrace();
            AndroidUtils.logError(context, tag, e);
        }
    }

    /**
     * Adds at most one Measurement and its segments to the caller's lists. Nothing is added when
     * the entry is already synced, is not a measurement kind, or has no readable wave data.
     */
    public void collectMeasurementsForUpload(int pkHistory, List<Measurement> measurements, List<Segment> ibiSegments) {
        if (this.openDatabase()) {
            // Filters to the one history id. The LEFT JOIN keeps entries that don't yet have a
            // tcloudstatus row, so both first-time and retried uploads match.
            String sqlStr = "SELECT id,dt,kind,t2.pkMeasurement,t2.pkSegments " +
                    "FROM history t " +
                    "LEFT JOIN tcloudstatus t2 ON t.id = t2.pkHistory " +
                    "WHERE t.id = " + pkHistory + " AND (t2.status IS NULL OR t2.status < " + statusSynced + ") " +
                    "AND kind IN (" + getMeasurementKinds() + ") ORDER BY dt ASC";

            AndroidUtils.logDebug(context, tag, sqlStr);

            try {
                // The profile comes from the stored `pkUser` preference and is copied unchanged
                // onto the measurement.
                String profile = PrefsUtils.readStringPref(context, "pkUser");

                Cursor c = database.rawQuery(sqlStr, null);

                if (c.moveToFirst()) {
                    int measurementDate = c.getInt(1);
                    int mKind = c.getInt(2);

                    String pkMeasurement = null;
                    if (!c.isNull(3)) {
                        pkMeasurement = c.getString(3);
                    }

                    String[] segmentIds = null;
                    if (!c.isNull(4)) {
                        // Segment ids are kept as one comma-joined string written by
                        // initMeasurementCloudStatus. Splitting it here gives the ids back in
                        // their original order.
                        segmentIds = c.getString(4).split(",");
                    }

                    Measurement measurement = new Measurement();

                    // kind 6 reads the session ticks, any other kind the respiration data
                    if (mKind == 6) {
                        ibiSegments.addAll(this.loadSegmentsByHistory(measurement, pkHistory, measurementDate, segmentIds));
                    } else {
                        ibiSegments.addAll(this.loadRespirationSegments(measurement, pkHistory, measurementDate, segmentIds));
                    }

                    // only proceed if there is actual data available
                    if (!ibiSegments.isEmpty()) {
                        boolean needInit = false;

                        // A measurement id is only made the first time. A retried upload reuses
                        // the id stored in tcloudstatus, so the same measurement is sent again
                        // rather than as a new one.
                        if (pkMeasurement == null) {
                            pkMeasurement = HealthDataUploader.newObjectId();
                            needInit = true;
                        }

                        measurement.setId(pkMeasurement);
                        measurement.setProfile(profile);

                        // The start is the entry time in epoch seconds, for example dt = 1000
                        // minutes gives 60,000 s. The caption is that moment formatted as date and
                        // time.
                        int start = TimeUtils.minutesToSeconds(measurementDate);
                        String caption = TimeUtils.formatSecondsDateTime(start);
                        measurement.setCaption(caption);

                        measurement.setStart(start);
                        // The end is the last segment's end, converted from milliseconds to
                        // seconds.
                        measurement.setEnd(TimeUtils.millisToSeconds(ibiSegments.get(ibiSegments.size() - 1).getEnd().longValue()));

                        Wave wave = new Wave();
                        // The measurement gets one wave, whose id is the wave id that
                        // parseSegments gave to all segments of this call.
                        wave.setId(ibiSegments.get(0).getWave());

                        Chip chip = new Chip();
                        chip.setType((short) 0);

                        wave.setChip(chip);

                        List<Wave> waves = new ArrayList<>();
                        waves.add(wave);

                        measurement.setWaves(waves);

                        // add the measurement data object
                        measurements.add(measurement);

                        if (needInit) {
                            // store the new measurement id together with its segment ids
                            this.initMeasurementCloudStatus(pkHistory, pkMeasurement, ibiSegments);
                        }
                    }
                } else {
                    AndroidUtils.logInfo(context, tag, "no data for pkHistory: " + pkHistory);
                }

                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.closeDatabase();
        }
    }

    /**
     * Needs an open database. Ids are joined with commas in list order, for example [a, b] gives
     * "a,b". An empty list leaves pkSegments null, and later lookups then make new segment ids.
     */
    public void initMeasurementCloudStatus(int pkHistory, String pkMeasurement, List<Segment> segments) {
        String pkSegments = null;
        for (int i = 0; i < segments.size(); i++) {
            if (i == 0) {
                pkSegments = segments.get(i).getId();
            } else {
                pkSegments = pkSegments + "," + segments.get(i).getId();
            }
        }

        ContentValues values = new ContentValues();
        values.put("pkHistory", pkHistory);
        values.put("pkMeasurement", pkMeasurement);
        values.put("pkSegments", pkSegments);

        try {
            database.insert("tcloudstatus", null, values);
        } catch (Exception e) {
            e.printStackTrace();
            AndroidUtils.logError(context, tag, e);
        }
    }

    /**
     * Order matters: deleteSessionForHistory finds the session through the h2fk link, so the link
     * has to be deleted after it. Each step opens and closes the database on its own, so the three
     * deletes are not in one transaction.
     */
    public void deleteAllForHistory(int pkHistory) {
        this.deleteDiaryEntry(pkHistory);
        this.deleteSessionForHistory(pkHistory);
        this.deleteSessionLink(pkHistory);
    }

    public void deleteBloodGlucoseEntry(int pkHistory) {
        // The history row and its glucose row are removed in two separately opened deletes.
        this.deleteDiaryEntry(pkHistory);
        this.deleteBloodGlucoseForHistory(pkHistory);
    }

    public void deleteRespirationEntry(int pkHistory) {
        // Removes both respiration rows (kind 1 and kind 3) of the entry, because the delete
        // matches only on pkHistory.
        this.deleteDiaryEntry(pkHistory);
        this.deleteRespirationForHistory(pkHistory);
    }

    public void linkSession(int pkHistory, int pkSession) {
        if (this.openDatabase()) {
            insertSessionLink(pkHistory, pkSession);
            this.closeDatabase();
        }
    }

    /**
     * Each vital is matched by its id in tcloudstatusvital. An exception stops the loop, so the
     * vitals after it in the list stay unsynced.
     */
    public void markVitalsSynchronized(List<Vital> vitals) {

        if (this.openDatabase()) {
            try {
                Iterator<Vital> it = vitals.iterator();
                while (it.hasNext()) {
                    Vital vital = it.next();

                    String whereClause = "pkVital = ?";

                    ContentValues newValues = new ContentValues();
                    newValues.put("status", statusSynced);
                    AndroidUtils.logDebug("UPDATE tcloudstatusvital WHERE " + whereClause);

                    int affectedRows = database.update("tcloudstatusvital", newValues, whereClause, new String[]{vital.getId()});
                    AndroidUtils.logDebug(context, tag, "setVitalsSynchronized for pkVital: " + vital.getId() + " affectedRows: " + affectedRows);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AndroidUtils.logInfo(context, tag, Log.getStackTraceString(e));
            }
            this.closeDatabase();
        }
    }

    public void markMeasurementSynced(String pkMeasurement) {
        this.updateMeasurementCloudStatus(pkMeasurement, statusSynced);
    }

    public void markMeasurementPending(String pkMeasurement) {
        // Sets the measurement back below statusSynced, so getPendingHistoryIds and
        // collectMeasurementsForUpload pick it up again.
        this.updateMeasurementCloudStatus(pkMeasurement, statusPending);
    }

    /**
     * Table and column names are concatenated into the SQL. Returns -1 when the database can't be
     * opened or the query throws.
     */
    public int getMaxValue(String tableName, String columnName) {
        String sqlStr;
        int result = -1;

        sqlStr = "SELECT MAX(" + columnName + ") FROM " + tableName;

        if (this.openDatabase()) {
            try {
                Cursor c = database.rawQuery(sqlStr, null);

                if (c.getCount() == 1) {
                    if (c.moveToFirst()) {
                        result = c.getInt(0);
                    }
                }
                c.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            this.closeDatabase();
        }

        return result;
    }

    public List<Bundle> getRecentDiaryDays(int dtmax) {
        List<Bundle> days = new ArrayList<>();

        if (this.openDatabase()) {
            // earliest entry time and the distinct kinds per day, for the five latest days up to dtmax
            String sqlStr = "SELECT MIN(dt), GROUP_CONCAT(DISTINCT kind) FROM history WHERE dt <= " + dtmax +
                    " AND kind IN (" + this.getDiaryKinds() + ") GROUP BY DATE( dt* 60, 'unixepoch', 'localtime') ORDER BY dt DESC LIMIT 5";
            AndroidUtils.logDebug(context, tag, sqlStr);

            try {
                Cursor c = database.rawQuery(sqlStr, null);

                while (c.moveToNext()) {
                    int dt = c.getInt(0);
                    // GROUP_CONCAT joins the kinds with commas, so splitting yields each kind of
                    // that day once, as a string.
                    String[] kinds = c.getString(1).split(",");

                    Bundle day = new Bundle();
                    day.putInt("dt", dt);
                    day.putStringArray("kind", kinds);
                    days.add(day);
                }

                c.close();
            } catch (Exception e) {
                e.printStackTrace();
                AndroidUtils.logInfo(context, tag, Log.getStackTraceString(e));
            }
            this.closeDatabase();
        }

        return days;
    }

    public List<Vital> getPendingVitals() {
        List<Vital> vitals = new ArrayList<>();

        if (this.openDatabase()) {
            // The `lastUploadEntries` preference is reset to 0 each time a pending scan starts.
            PrefsUtils.putIntPref(context, "lastUploadEntries", 0);

            // Newest first, so entries with the same dt come out next to each other, which the
            // timestamp offset below depends on.
            String sqlStr = "SELECT t.id,t.dt,t.val,t.kind,t2.pkVital " +
                    "FROM history t " +
                    "LEFT JOIN tcloudstatusvital t2 ON t.id = t2.pkHistory " +
                    "WHERE (t2.status IS NULL OR t2.status < " + statusSynced + ") AND t.kind IN (" + this.getVitalKinds() + ") " +
                    "ORDER BY t.dt DESC";
            AndroidUtils.logDebug(context, tag, sqlStr);

            try {
                ObjectMapper mapper = new ObjectMapper();

                Cursor c = database.rawQuery(sqlStr, null);
                int historyDate;

                // following entries with the same timestamp are shifted so that each timestamp stays distinct
                int baseDt = 0;
                int offset = 0;

                while (c.moveToNext()) {
                    int pkHistory = c.getInt(0);
                    historyDate = TimeUtils.minutesToSeconds(c.getInt(1));

                    String strValue = null;
                    if (!c.isNull(2)) {
                        strValue = c.getString(2);
                    }

                    int kind = c.getInt(3);

                    String pkVital = null;
                    if (!c.isNull(4)) {
                        pkVital = c.getString(4);
                    }

                    // Adds one second per repeat of the same minute, so uploaded timestamps stay
                    // distinct. Three rows at dt = 500 become 30,000, 30,001 and 30,002 s. baseDt
                    // keeps the unshifted value, so each further repeat still matches.
                    if (historyDate == baseDt) {
                        offset += 1;
                        historyDate = historyDate + offset;
                    } else {
                        baseDt = historyDate;
                        offset = 0;
                    }

                    Vital mVital = null;
                    switch (kind) {
                        case 4: // weight
                            int wt = ValueUtils.parseIntOrMinusOne(strValue);
                            mVital = Vital.weight(wt, historyDate);
                            break;

                        case 12: // body fat
                            int fat = ValueUtils.parseIntOrMinusOne(strValue);
                            mVital = Vital.bodyFat((short) fat, historyDate);
                            break;

                        case 1: // pulse
                            int bpm = ValueUtils.parseBpm(strValue);
                            mVital = Vital.pulse((short) bpm, historyDate);
                            break;

                        case 3: // height
                            int height = ValueUtils.parseIntOrMinusOne(strValue);
                            mVital = Vital.height((short) height, historyDate);
                            break;

                        case 11: // blood glucose
                            int ts = ValueUtils.parseIntOrMinusOne(strValue);
                            // A missing or unparsable value maps to index 2 of MeasurementTime.
                            // Any other value is used directly as the enum index; one beyond its
                            // range throws, the outer catch ends the loop, and later rows are not
                            // returned in this call.
                            ts = ts < 0 ? 2 : ts;
                            mVital = this.loadBloodGlucoseVital(pkHistory, historyDate, Vital.MeasurementTime.values()[ts]);
                            break;

                        case 2: // blood pressure
                            int sys = AndroidUtils.firstSegmentInt(strValue);
                            int dia = AndroidUtils.secondSegmentInt(strValue);

                            // exclude invalid pressure values
                            if (AndroidUtils.isValidPair(sys, dia)) {
                                mVital = Vital.bloodPressure((short) sys, (short) dia, historyDate);
                            } else {
                                AndroidUtils.logInfo(context, tag, "blood pressure is invalid");
                            }
                            break;

                        case 13: // constitution
                            int pc = ValueUtils.parseIntOrMinusOne(strValue);
                            // Values 1 to 4 are used as they are. Larger values count as
                            // percentages in quarters: 30 becomes 2, 80 becomes 4. Values of 0 or
                            // less produce no vital.
                            if (pc > 0) {
                                if (pc > 4) {
                                    if (pc <= 25) {
                                        pc = 1;
                                    } else if (pc <= 50) {
                                        pc = 2;
                                    } else if (pc <= 75) {
                                        pc = 3;
                                    } else {
                                        pc = 4;
                                    }
                                }
                                mVital = Vital.constitution(Vital.PersonalConstitution.values()[pc - 1], historyDate);
                            } else {
                                AndroidUtils.logInfo(context, tag, "persConst is invalid");
                            }
                            break;
                    }

                    if (mVital != null) {
                        // vitals without an id get a new one and a cloud status row
                        if (pkVital == null) {
                            pkVital = HealthDataUploader.newObjectId();
                            this.initVitalisCloudStatus(pkHistory, pkVital);
                        }

                        mVital.setId(pkVital);

                        String jsonInString = null;
                        try {
                            // The JSON is only used for the debug log. A serialization failure
                            // leaves it null but still adds the vital.
                            jsonInString = mapper.writeValueAsString(mVital);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        AndroidUtils.logDebug(context, tag, "mVital json: " + jsonInString);

                        vitals.add(mVital);
                    }
                }

                c.close();
            } catch (Exception e) {
                e.printStackTrace();
                AndroidUtils.logInfo(context, tag, Log.getStackTraceString(e));
            }
            this.closeDatabase();
        }

        return vitals;
    }

    public List<DiaryEntry> getDiaryEntries(int start, int end) {
        List<DiaryEntry> diaryEntries = new ArrayList<>();

        if (this.openDatabase()) {
            // BETWEEN includes both bounds, and both are minute values like `dt`.
            String sqlStr = "SELECT id,dt,val,kind,ismanual FROM history WHERE dt BETWEEN " + start + " AND " +
                    end + " AND kind IN (" + this.getDiaryKinds() + ") ORDER BY dt DESC";
            AndroidUtils.logDebug(context, tag, sqlStr);

            try {
                Cursor c = database.rawQuery(sqlStr, null);
                int historyDate;

                while (c.moveToNext()) {
                    int pkHistory = c.getInt(0);
                    historyDate = c.getInt(1);

                    String strValue = null;
                    if (!c.isNull(2)) {
                        strValue = c.getString(2);
                    }

                    int kind = c.getInt(3);
                    boolean manual = c.getInt(4) == 1;

                    DiaryEntry entry = new DiaryEntry(pkHistory, historyDate, strValue, kind, manual);
                    diaryEntries.add(entry);
                }

                c.close();
            } catch (Exception e) {
                e.printStackTrace();
                AndroidUtils.logInfo(context, tag, Log.getStackTraceString(e));
            }
            this.closeDatabase();
        }

        return diaryEntries;
    }

    public DiaryEntry[] getOtherDiaryEntries(int pkHistory, int otherPkHistory) {
        DiaryEntry[] diaryEntries = null;

        if (this.openDatabase()) {
            String sqlStr = "SELECT id , dt FROM history Where id != " + pkHistory + " AND id != " + otherPkHistory + " AND kind = 6 ORDER BY dt DESC";
            AndroidUtils.logDebug(context, tag, sqlStr);

            try {
                Cursor c = database.rawQuery(sqlStr, null);
                int historyDate;

                // The array is only allocated when rows exist, so with no matching rows the method
                // returns null instead of an empty array.
                if (c.getCount() > 0) {
                    diaryEntries = new DiaryEntry[c.getCount()];
                }

                while (c.moveToNext()) {

                    pkHistory = c.getInt(0);
                    historyDate = c.getInt(1);

                    DiaryEntry entry = new DiaryEntry(pkHistory, historyDate, "", 6, true);
                    // The cursor position is the array index, which keeps the newest-first order
                    // of the query.
                    diaryEntries[c.getPosition()] = entry;
                }

                c.close();
            } catch (Exception e) {
                e.printStackTrace();
                AndroidUtils.logInfo(context, tag, Log.getStackTraceString(e));
            }

            this.closeDatabase();
        }

        return diaryEntries;
    }

    public void saveRespiration(int pkHistory, Bundle bundle, byte[] compressedArray) {
        AndroidUtils.logDebug("saveRespirationAnalysis()");

        if (this.openDatabase()) {
            try {
                // Respiration Test Analysis Data
                float inhaleTime = bundle.getFloat("inhaleTime");
                float exhaleTime = bundle.getFloat("exhaleTime");
                int duration = bundle.getInt("duration");
                int constMental = bundle.getInt("constMental");
                int constPhysical = bundle.getInt("constPhysical");

                List<Bundle> measurementData = new ArrayList<>();

                // Each attribute becomes a name/value Bundle with the value written as text.
                // getRespirationEntry reads these same five names back and parses them again.
                Bundle cur0 = new Bundle(); // is serialized
                cur0.putString("attributeName", "duration");
                cur0.putString("attribute", String.valueOf(duration));

                Bundle cur1 = new Bundle(); // is serialized
                cur1.putString("attributeName", "inhaleTime");
                cur1.putString("attribute", String.valueOf(inhaleTime));

                Bundle cur2 = new Bundle(); // is serialized
                cur2.putString("attributeName", "exhaleTime");
                cur2.putString("attribute", String.valueOf(exhaleTime));

                Bundle cur3 = new Bundle(); // is serialized
                cur3.putString("attributeName", "constMental");
                cur3.putString("attribute", String.valueOf(constMental));

                Bundle cur4 = new Bundle(); // is serialized
                cur4.putString("attributeName", "constPhysical");
                cur4.putString("attribute", String.valueOf(constPhysical));

                measurementData.add(cur0);
                measurementData.add(cur1);
                measurementData.add(cur2);
                measurementData.add(cur3);
                measurementData.add(cur4);

                // serialize and zip the attribute list
                String data = BundleSerializer.serialize("measurementData", measurementData);

                byte[] bData = data.getBytes();
                byte[] zippedData = ValueUtils.zipBytes(bData);

                ContentValues newValues = new ContentValues();
                newValues.put("idUser", 1);
                newValues.put("pkHistory", pkHistory);

                AndroidUtils.logDebug("insert measurement data");
                // The attribute list is stored as kind 3, and the caller's compressed sample array
                // as kind 1 below.
                newValues.put("kind", 3);
                newValues.put("binData", zippedData);

                database.insert("trespiration", null, newValues);

                AndroidUtils.logDebug("insert measured array data");
                // The same ContentValues object is reused, so idUser and pkHistory carry over,
                // while kind and binData are overwritten for the second row.
                newValues.put("kind", 1);
                newValues.put("binData", compressedArray);

                database.insert("trespiration", null, newValues);

                AndroidUtils.logInfo(context, tag, context.getString(R.string.resultssaved));
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.closeDatabase();
        }
    }

    public void saveDiaryEntry(int dt, String val, int kind,  boolean ismanual) {
        if (this.openDatabase()) {
            this.insertHistory(dt, val, kind, ismanual);
            this.closeDatabase();
        }
    }

    public void deleteDiaryEntry(int pkHistory) {
        if (this.openDatabase()) {
            this.deleteHistory(pkHistory);
            this.closeDatabase();
        }
    }

    public DiaryEntry getLatestEntry(int kind, int dtmax) {
        DiaryEntry diaryEntry = null;

        if (this.openDatabase()) {
            String sqlStr = "SELECT id,val,dt FROM history WHERE kind = " + kind;
            // Passing Integer.MIN_VALUE as dtmax leaves out the upper bound and returns the newest
            // entry of that kind overall.
            if (dtmax > Integer.MIN_VALUE) {
                sqlStr += " AND dt <= " + dtmax;
            }
            sqlStr += " ORDER BY dt DESC LIMIT 1";

            AndroidUtils.logDebug(context, tag, sqlStr);
            try {
                Cursor c = database.rawQuery(sqlStr, null);
                if (c.moveToFirst()) {
                    int pkHistory = c.getInt(0);
                    String val = c.getString(1);
                    int dt = c.getInt(2);

                    // The result is always marked manual, whatever the row's ismanual column
                    // holds, because that column is not read here.
                    diaryEntry = new DiaryEntry(pkHistory, dt, val, kind, true);
                }
                c.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AndroidUtils.logError(context, tag, ex);
            }
            this.closeDatabase();
        }

        return diaryEntry;
    }

    public DiaryEntry getRespirationEntry(int pkHistory) {
        DiaryEntry diaryEntry = null;

        if (this.openDatabase()) {
            try {
                String sqlStr = "SELECT kind, binData FROM trespiration WHERE pkHistory = " + pkHistory;
                Cursor c = database.rawQuery(sqlStr, null);
                // Created once the query has run, so a history id with no respiration rows still
                // gives an entry of kind 14, just without measurements or series.
                diaryEntry = new DiaryEntry(14);

                while (c.moveToNext()) {
                    int kind = c.getInt(0);

                    byte[] data = null;
                    if (!c.isNull(1)) {
                        data = c.getBlob(1);
                    }

                    if (data != null) {
                        switch (kind) {
                            case 3: // analysis attributes
                                byte[] nData = ValueUtils.unzipFirstEntry(data);
                                List<String> attributes = new ArrayList<>();

                                attributes.add("duration");
                                attributes.add("inhaleTime");
                                attributes.add("exhaleTime");
                                attributes.add("constMental");
                                attributes.add("constPhysical");

                                List<Bundle> measurementValues = BundleSerializer.deserialize(nData, "measurementData", attributes);
                                Iterator<Bundle> it = measurementValues.iterator();
                                // Attributes missing from the data keep -1. The two times are
                                // parsed as floats and the other three as ints.
                                int duration = -1;
                                float inhaleTime = -1;
                                float exhaleTime = -1;
                                int constMental = -1;
                                int constPhysical = -1;
                                while (it.hasNext()) {
                                    Bundle cur = it.next();
                                    String attributeName = cur.getString("attributeName");
                                    String attribute = cur.getString("attribute");

                                    int vi = -1;
                                    float vf = -1;
                                    if (attribute != null) {
                                        if (attributeName.equals("inhaleTime") || attributeName.equals("exhaleTime")) {
                                            vf = ValueUtils.parseFloatOrMinusOne(attribute);
                                        } else {
                                            vi = ValueUtils.parseIntOrMinusOne(attribute);
                                        }
                                    }

                                    if (attributeName.equals("duration")) {
                                        duration = vi;
                                    } else if (attributeName.equals("inhaleTime")) {
                                        inhaleTime = vf;
                                    } else if (attributeName.equals("exhaleTime")) {
                                        exhaleTime = vf;
                                    } else if (attributeName.equals("constMental")) {
                                        constMental = vi;
                                    } else if (attributeName.equals("constPhysical")) {
                                        constPhysical = vi;
                                    }
                                }

                                // set the extracted values
                                diaryEntry.setMeasurements(duration, inhaleTime, exhaleTime, constMental, constPhysical);
                                break;
                            case 1: // measured array data
                                // The same two-array layout that parseSegments reads: values, then
                                // span counts.
                                List<int[]> ibiSeries = ValueUtils.unzipAllIntArrays(data);
                                int[] values = ibiSeries.get(0);
                                int[] deltas = ibiSeries.get(1);

                                diaryEntry.setIbiSeries(values, deltas);
                        }
                    }
                }

                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.closeDatabase();
        }

        return diaryEntry;
    }

    public Bundle getSessionData(int pkHistory) {
        Bundle sessionData = new Bundle();

        if (this.openDatabase()) {
            String sqlStr = "SELECT ticks, versionCode FROM session t INNER JOIN h2fk t2 ON t.id = t2.pkSession WHERE t2.pkHistory = " + pkHistory;
            AndroidUtils.logDebug(context, tag, sqlStr);
            try {
                Cursor c = database.rawQuery(sqlStr, null);

                // Used with the `break` as a single-row read: only the first joined session is
                // returned. The Bundle stays empty when there is no link.
                while (c.moveToFirst()) {
                    byte[] sessionBlob = c.getBlob(0);
                    int sessionVersion = c.getInt(1);

                    sessionData.putByteArray("data", sessionBlob);
                    sessionData.putInt("versionCode", sessionVersion);
                    break;
                }
                c.close();
            } catch (Exception sessionException) {
                sessionException.printStackTrace();
            }
            this.closeDatabase();
        }

        return sessionData;
    }

    public DiaryEntry getBloodGlucoseEntry(int pkHistory) {
        DiaryEntry diaryEntry = null;

        if (this.openDatabase()) {
            String sqlStr = "SELECT * FROM tbloodclucose WHERE pkHistory = " + pkHistory;
            try {
                Cursor c = database.rawQuery(sqlStr, null);
                // Only the first glucose row is used. Its own id goes into the entry id, and the
                // value and insulin columns become the rates.
                while (c.moveToFirst()) {
                    int entryId = c.getInt(0);
                    int mg = c.getInt(1);
                    int insulinUnits = c.getInt(2);

                    diaryEntry = new DiaryEntry(11);
                    diaryEntry.setEntryId(entryId);
                    diaryEntry.setRates(mg, insulinUnits);
                    break;
                }
                c.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.closeDatabase();
        }

        return diaryEntry;
    }

    public DiaryEntry getLatestEntryOfKind(int kind, int max) {
        DiaryEntry diaryEntry = null;

        if (this.openDatabase()) {
            // Unlike getLatestEntry, the upper bound `max` is always applied and the stored
            // ismanual flag is kept.
            String sqlStr = "SELECT id, dt, val, ismanual FROM history WHERE kind = " + kind + " AND dt <= " + max + " ORDER BY dt DESC LIMIT 1";
            AndroidUtils.logDebug(context, tag, sqlStr);
            try {
                Cursor c = database.rawQuery(sqlStr, null);
                while (c.moveToFirst()) {
                    int pkHistory = c.getInt(0);
                    int dt = c.getInt(1);

                    String value = null;
                    if (!c.isNull(2)) {
                        value = c.getString(2);
                    }

                    boolean manual = c.getInt(3) == 1;

                    diaryEntry = new DiaryEntry(pkHistory, dt, value, kind, manual);
                    break;
                }
                c.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AndroidUtils.logInfo(context, tag, Log.getStackTraceString(ex));
            }
            this.closeDatabase();
        }

        return diaryEntry;
    }

    public void addBloodGlucose(int bloodGlucose, int insulinUnits) {
        try {
            // The new glucose row is linked to the history row with the highest id, so this has to
            // follow the saveDiaryEntry that created its entry. If getMaxValue fails, the key is
            // -1.
            int pk = this.getMaxValue("history", "id");
            if (this.openDatabase()) {
                this.insertBloodGlucose(pk, bloodGlucose, insulinUnits);
                this.closeDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bundle getBloodGlucoseBundle(int pkHistory) {
        Bundle glucoseBundle = new Bundle();

        if (this.openDatabase()) {
            // Replaces the empty Bundle only when the database opens. A missing or duplicated
            // glucose row still gives an empty Bundle.
            glucoseBundle = this.loadBloodGlucose(pkHistory);
            this.closeDatabase();
        }

        return glucoseBundle;
    }

    /**
     * Deletes every trespiration row of the entry, which covers both the kind 1 and kind 3 rows
     * written by saveRespiration.
     */
    private void deleteRespirationForHistory(int pkHistory) {
        if (this.openDatabase()) {
            try {
                String whereClause = "pkHistory = " + pkHistory;
                int affectedRows = database.delete("trespiration", whereClause, null);

                AndroidUtils.logDebug(context, tag, "deleted " + affectedRows + " entries from trespiration for pkHistory: " + pkHistory);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.closeDatabase();
        }
    }

    public List<Integer> getPendingHistoryIds() {
        List<Integer> pendingIds = new ArrayList<>();

        if (this.openDatabase()) {
            // Measurement-kind entries that are unsynced or have no status row yet, oldest first,
            // which is the order collectMeasurementsForUpload then processes them in.
            String sqlStr = "SELECT id " +
                    "FROM history t " +
                    "LEFT JOIN tcloudstatus t2 ON t.id = t2.pkHistory " +
                    "WHERE (t2.status IS NULL OR t2.status < " + statusSynced + ") AND kind IN (" + this.getMeasurementKinds() + ") ORDER BY dt ASC";

            AndroidUtils.logDebug(context, tag, sqlStr);

            try {
                Cursor c = database.rawQuery(sqlStr, null);
                while (c.moveToNext()) {
                    pendingIds.add(c.getInt(0));
                }

                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.closeDatabase();
        }

        return pendingIds;
    }

    public DiaryEntry getSessionEntry(int pkHistory, int dt) {
        DiaryEntry entry = null;

        if (this.openDatabase()) {
            String sqlStr = "SELECT pkSession FROM h2fk WHERE pkHistory = " + pkHistory;
            AndroidUtils.logDebug(context, tag, sqlStr);

            int pkSession = -1;
            try {
                Cursor c = database.rawQuery(sqlStr, null);
                if (c.moveToFirst()) {
                    pkSession = c.getInt(0);
                }
                c.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Looks up the link first and only reads the session for a positive id, so an entry
            // without an h2fk row gives null.
            if (pkSession > 0) {
                // Get ticks data of the session
                String sqlStr2 = "SELECT ticks FROM session WHERE id = " + pkSession;
                AndroidUtils.logDebug(context, tag, sqlStr2);

                try {
                    Cursor c2 = database.rawQuery(sqlStr2, null);
                    if (c2.moveToFirst()) {
                        byte[] data = c2.getBlob(0);
                        List<int[]> ibiSeries = ValueUtils.unzipAllIntArrays(data);

                        // An entry is built only when the blob unzips to exactly two arrays,
                        // matching the check in parseSegments. Otherwise null is returned.
                        if (ibiSeries.size() == 2) {
                            int[] values = ibiSeries.get(0);
                            int[] deltas = ibiSeries.get(1);

                            entry = new DiaryEntry(pkHistory, dt, "", 6, true);
                            entry.setIbiSeries(values, deltas);
                        }
                    }
                    c2.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.closeDatabase();
        }

        return entry;
    }
}
