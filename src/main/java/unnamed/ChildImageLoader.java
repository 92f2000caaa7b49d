package unnamed;

import android.os.AsyncTask;
import android.widget.FrameLayout;

import com.RENRIREL.herzservice.Objects.DiaryEntry;
import com.RENRIREL.herzservice.R;

import java.util.Calendar;

/**
 * Loads the full record of one diary entry in the background, then builds the DiaryDetailView for
 * its kind, fills it and puts its root layout into the row's container.
 */
public class ChildImageLoader extends AsyncTask<DiaryEntry, Void, DiaryEntry> {

    private final ExpandableDiaryAdapter adapter;
    private final FrameLayout container;
    /** The entry as listed; the loaded record may lack its id, time and note. */
    private DiaryEntry listed;
    /** Height in cm stored with or before a weight entry, -1 if none. */
    private int heightCm = -1;

    ChildImageLoader(ExpandableDiaryAdapter adapter, FrameLayout container) {
        this.adapter = adapter;
        this.container = container;
    }

    @Override
    protected DiaryEntry doInBackground(DiaryEntry... entries) {
        listed = entries[0];
        DiaryEntry full = listed;
        switch (listed.getType()) {
            case 6 : full = adapter.repository.getSessionEntry(listed.getEntryId(), listed.getTimestamp()); break;
            case 14 : full = adapter.repository.getRespirationEntry(listed.getEntryId()); break;
            case 11 : full = adapter.repository.getBloodGlucoseEntry(listed.getEntryId()); break;
            case 4 : {
                DiaryEntry height = adapter.repository.getLatestEntry(3, listed.getTimestamp());
                if (height != null) {
                    heightCm = ValueUtils.parseIntOrMinusOne(height.getNote());
                }
            } break;
        }
        if (full != null && (full.getType() == 6 || full.getType() == 14)) {
            setHrvStats(full);
        }
        return full;
    }

    /** HRV values computed from the entry's stored intervals, as FragmentAnalysis does. */
    private static void setHrvStats(DiaryEntry entry) {
        int[] peakTimes = entry.getIbiValues() != null ? entry.getPeakTimes() : null;
        if (peakTimes != null) {
            int[] intervals = HrvUtils.differences(peakTimes);
            double rmssd = HrvUtils.rmssd(intervals);
            entry.setHrvStats((int) HrvUtils.stdDev(intervals), (int) rmssd, HrvUtils.countLargeJumps(intervals),
                    HrvUtils.heartRate(intervals), (int) HrvUtils.logScale(rmssd), HrvUtils.stressIndex(intervals));
        }
    }

    /**
     * An HRV (6) or breathing (14) entry as listed gets its stored series and HRV values, which the
     * analysis page shows; other entries stay as they are.
     */
    public static DiaryEntry withSeries(VitalDataSource repository, DiaryEntry entry) {
        DiaryEntry record = entry.getType() == 6 ? repository.getSessionEntry(entry.getEntryId(), entry.getTimestamp())
                : entry.getType() == 14 ? repository.getRespirationEntry(entry.getEntryId()) : null;
        if (record != null) {
            entry.setIbiSeries(record.getIbiValues(), record.getIbiTimes());
            setHrvStats(entry);
        }
        return entry;
    }

    @Override
    protected void onPostExecute(DiaryEntry full) {
        if (full == null) {
            return;
        }
        DiaryDetailView view = new DiaryDetailView(adapter, adapter.context, listed.getType());
        switch (listed.getType()) {
            case 2 : {
                // stored as "120/080"; mean arterial pressure = diastolic + a third of the difference
                int systolic = AndroidUtils.firstSegmentInt(listed.getNote());
                int diastolic = AndroidUtils.secondSegmentInt(listed.getNote());
                view.bpSystolicText.setText(String.valueOf(systolic));
                view.bpDiastolicText.setText(String.valueOf(diastolic));
                view.bpMapText.setText(String.valueOf(diastolic + (systolic - diastolic) / 3));
            } break;
            case 11 : {
                view.glucoseHeaderText.setText(listed.getDisplayText(adapter.context));
                view.glucoseMgText.setText(full.getRateText());
                view.glucoseMolText.setText(full.getRateLabel());
                view.glucoseInsulinText.setText(full.getRatioText());
            } break;
            case 14 : {
                view.inhaleValue.setText(full.getMainValueText());
                view.exhaleValue.setText(full.getSecondaryValueText());
                fillHrv(view, full);
            } break;
            case 6 : fillHrv(view, full); break;
            case 5 : {
                // notes are stored as a newline followed by the text
                String note = listed.getNote() != null ? listed.getNote() : "";
                view.noteText.setText(note.substring(note.indexOf("\n") + 1));
            } break;
            case 13 : {
                view.constitutionLabel.setText(listed.getDisplayText(adapter.context));
                view.constitutionIcon.setImageResource(constitutionIcon(ValueUtils.parseIntOrMinusOne(listed.getNote())));
            } break;
            case 4 : fillBmi(view); break;
        }
        container.removeAllViews();
        container.addView(view.detachRootLayout());
    }

    private void fillHrv(DiaryDetailView view, DiaryEntry full) {
        view.sdnnValue.setText(full.getSdnnText());
        view.pulseAvgValue.setText(full.getAvgPulseText());
        view.rmssdValue.setText(full.getRmssdText());
        view.nn50Value.setText(full.getNn50Text());
        view.hrvScoreValue.setText(full.getHrvScoreText());
        view.stressIndexValue.setText(full.getStressIndexText());
    }

    private void fillBmi(DiaryDetailView view) {
        // adapter.imperialUnits holds the "doConvUnitSystem" preference.
        int grams = ValueUtils.parseIntOrMinusOne(listed.getNote());
        view.weightValue.setText(adapter.imperialUnits ? String.valueOf(ValueUtils.gramsToPounds(grams)) : ValueUtils.formatThousandths(grams));
        int birthYear = PrefsUtils.readIntPref(adapter.context, "birthday", Integer.MIN_VALUE);
        if (TimeUtils.isYearInRange(birthYear)) {
            view.ageValue.setText(String.valueOf(listed.getDate().get(Calendar.YEAR) - birthYear));
        }
        if (heightCm > 0 && grams > 0) {
            view.sizeValue.setText(String.valueOf(adapter.imperialUnits ? ValueUtils.cmToInches(heightCm) : heightCm));
            float meters = heightCm / 100f;
            view.bmiValue.setText(ValueUtils.formatFloatDecimals(grams / 1000f / (meters * meters), 1));
        }
    }

    /** Levels 1 (bad) to 4 (super) as FragmentDiaryEntry stores them; others get the good icon. */
    private static int constitutionIcon(int level) {
        switch (level) {
            case 1 : return R.drawable.ic_constitution_bad;
            case 2 : return R.drawable.ic_constitution_moderate;
            case 4 : return R.drawable.ic_constitution_super;
            default : return R.drawable.ic_constitution_good;
        }
    }
}
