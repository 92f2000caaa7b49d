/*
 * One diary record that can be passed between components as a Parcelable. It holds an id, a
 * timestamp in minutes, a note and a type code, plus optional measurement, rate, HRV and
 * inter-beat interval data. The type code picks the icon, the title and how the note is turned
 * into display text. Only the id, timestamp, note, type, active flag and the two interval arrays
 * go through the Parcel; measurements, rates, HRV values, comment, flag, source, report title and
 * view come back at their defaults. Unset numeric fields hold -1, which the text getters show as
 * dashes.
 */
package com.RENRIREL.herzservice.Objects;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.RENRIREL.herzservice.R;

import java.util.Calendar;

import unnamed.AndroidUtils;
import unnamed.SignalProcessor;
import unnamed.TimeUtils;
import unnamed.ValueUtils;

public class DiaryEntry implements Parcelable
{
    /**
     * -1 until the record is given an id by setEntryId or the full constructor.
     */
    private int entryId = -1;
    /**
     * MIN_VALUE until a real timestamp is given. The value is in minutes, as getDate and
     * getTimeText read it.
     */
    private int timestamp = Integer.MIN_VALUE;
    /**
     * Holds free text or a number stored as text; getDisplayText decides which from the type.
     */
    private String note = null;
    private int type = -1;
    private boolean active = true;
    private boolean flagged = false;
    /**
     * Paired with ibiTimes and passed together to SignalProcessor; only the arrays' references are
     * kept.
     */
    private int[] ibiValues;
    private int[] ibiTimes;

    // bp
    private int systolic;
    private int diastolic;
    private int pulse;

    private float mainValue;
    private float secondaryValue;
    private String timeText;
    /**
     * UI view attached to this entry; it is never written to the Parcel.
     */
    private View view;

    // general Diary related
    private int rate = -1;
    private int ratio = -1;
    private String comment = null;

    private String source = null;
    private String reportTitle = null;

    // hrv
    private int sdnn = -1;
    private int rmssd = -1;
    private int nn50 = -1;
    private int avgPulse = -1;
    private int hrvScore = -1;
    private int stressIndex = -1;


    /**
     * Leaves the id at -1 and the timestamp at MIN_VALUE, so getDate and getTimeText work on that
     * sentinel until it is set.
     */
    public DiaryEntry(int type)
    {
        this.type = type;
    }

    public DiaryEntry(int entryId, int timestamp, String note, int type, boolean active)
    {
        this.entryId = entryId;
        this.timestamp = timestamp;
        this.note = note;
        this.type = type;
        this.active = active;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (int, int, string, int, byte,
     * two int arrays); any change must be made in both places.
     */
    public DiaryEntry(Parcel in)
    {
        entryId = in.readInt();
        timestamp = in.readInt();
        note = in.readString();
        type = in.readInt();
        active = in.readByte() != 0;
        ibiValues = in.createIntArray();
        ibiTimes = in.createIntArray();
    }

    /**
     * Builds the series bundle from the raw interval arrays as stored, nulls included.
     */
    public Bundle getSeriesBundle()
    {
        return SignalProcessor.buildLumiBundle(ibiValues, ibiTimes);
    }

    public int getSystolic()
    {
        return systolic;
    }

    public int getDiastolic()
    {
        return diastolic;
    }

    public int getPulse()
    {
        return pulse;
    }

    public float getMainValue()
    {
        return mainValue;
    }

    public float getSecondaryValue()
    {
        return secondaryValue;
    }

    /**
     * Scales by ten and truncates before formatting with scale 1, so 72.46 becomes 724; zero or
     * negative shows "---".
     */
    public String getMainValueText()
    {
        return mainValue > 0 ? ValueUtils.formatScaled((int)(10 * mainValue), 1) : "---";
    }

    public String getSecondaryValueText()
    {
        return secondaryValue > 0 ? ValueUtils.formatScaled((int)(10 * secondaryValue), 1) : "---";
    }

    public String getTimeText()
    {
        // Minutes are turned into epoch seconds, so 25,000,000 minutes become 1,500,000,000
        // seconds; the text is cached on first call, and no setter changes the timestamp
        // afterwards.
        if (timeText == null)
            timeText = TimeUtils.formatEpochSeconds(60 * getTimestamp());
        return timeText;
    }

    public View getView()
    {
        return view;
    }

    public int getEntryId()
    {
        return entryId;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getDisplayText(Context context)
    {
        // Uses metric display.
        return getDisplayText(context, false);
    }

    public String getDisplayText(Context context, boolean imperial)
    {
        // Starts from the invalid text, so any type or code not handled below returns it.
        String displayText = context.getResources().getString(R.string.invalid);
        switch (type)
        {
            case 3:     // height
                // imperial converts the stored metric integer. A note that does not parse to a
                // positive number keeps the invalid text.
                if (imperial)
                {
                    int val = ValueUtils.parseIntOrMinusOne (note);
                    if (val > 0)
                        displayText = String.valueOf (ValueUtils.cmToInches (val));
                }
                else displayText = ValueUtils.parseAndFormatHundredths(note);
                // Metric height goes through parseAndFormatHundredths on the note as stored.
                break;
            case 4:     // weight
                if (imperial)
                {
                    // Same rule as height: only a note that parses above zero is converted with
                    // gramsToPounds.
                    int val = ValueUtils.parseIntOrMinusOne (note);
                    if (val > 0)
                        displayText = String.valueOf (ValueUtils.gramsToPounds (val));
                }
                else displayText = ValueUtils.parseAndFormatThousandths(note);
                break;
            case 5:     // note
                // A note entry returns the note itself, which may be null.
                displayText = note;
                break;
            case 11:    // blood glucose
                // Only codes 0, 1 and 2 map to text; any other result keeps the invalid text.
                switch (ValueUtils.parseIntOrMinusOne(note))
                {
                    case 0:
                        displayText = context.getString (R.string.bloodGlucose_pre_meal);
                        break;
                    case 1:
                        displayText = context.getString (R.string.bloodGlucose_past_meal);
                        break;
                    case 2:
                        displayText = context.getString (R.string.bloodGlucose_extra);
                        break;
                }
                break;
            case 13:    // constitution
                // Only codes 1 to 4 map to text, so 0 or an unparsed note stays invalid.
                switch (ValueUtils.parseIntOrMinusOne(note))
                {
                    case 1:
                        displayText = context.getString(R.string.const_bad);
                        break;
                    case 2:
                        displayText = context.getString(R.string.const_moderate);
                        break;
                    case 3:
                        displayText = context.getString(R.string.const_good);
                        break;
                    case 4:
                        displayText = context.getString(R.string.const_super);
                        break;
                }
                break;
        }
        return displayText;
    }

    public void setEntryId(int entryId)
    {
        this.entryId = entryId;
    }

    /**
     * The parameter order differs from the field grouping (systolic, main, secondary, diastolic,
     * pulse); callers must follow it.
     */
    public void setMeasurements(int systolic, float mainValue, float secondaryValue, int diastolic, int pulse)
    {
        this.systolic = systolic;
        this.mainValue = mainValue;
        this.secondaryValue = secondaryValue;
        this.diastolic = diastolic;
        this.pulse = pulse;
    }

    public void setRates(int rate, int ratio)
    {
        this.rate = rate;
        this.ratio = ratio;
    }

    /**
     * Also logs all six values at debug level.
     */
    public void setHrvStats(int sdnn, int rmssd, int nn50, int avgPulse, int hrvScore, int stressIndex)
    {
        this.sdnn = sdnn;
        this.rmssd = rmssd;
        this.nn50 = nn50;
        this.avgPulse = avgPulse;
        this.hrvScore = hrvScore;
        this.stressIndex = stressIndex;
        AndroidUtils.logDebug("DiaryEntry", "sdnn: " + sdnn + " rMSSD: " + rmssd + " nn50: " + nn50 + " avgPulse: " + avgPulse + " hrvScore: " + hrvScore + " si: " + stressIndex);
    }

    public void setView(View view)
    {
        this.view = view;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public void setFlagged(boolean flagged)
    {
        this.flagged = flagged;
    }

    public void setIbiSeries(int[] ibiValues, int[] ibiTimes)
    {
        // Stored as given, not copied. Either may be null, and getSeriesBundle,
        // getPeakTimes and writeToParcel then pass null on.
        this.ibiValues = ibiValues;
        this.ibiTimes = ibiTimes;
    }

    public int getTimestamp()
    {
        return timestamp;
    }

    public void setReportTitle(String reportTitle)
    {
        this.reportTitle = reportTitle;
    }

    public Calendar getDate()
    {
        // Passes the minute timestamp on unchanged, including MIN_VALUE when none was set.
        return TimeUtils.calendarFromMinutes(timestamp);
    }

    public void setSource (String source)
    {
        this.source = source;
    }

    public String getNote()
    {
        return note;
    }

    public int getType()
    {
        return type;
    }

    public int getIconRes()
    {
        // Types without a case, for example 3, return MIN_VALUE, so callers must check before
        // using it as a resource.
        int resource = Integer.MIN_VALUE;
        switch (type)
        {
            case 2: resource = R.drawable.ic_blood_pressure; break;
            case 4: resource = R.drawable.ic_bmi; break;
            case 5: resource = R.drawable.ic_note; break;
            case 6: resource = R.drawable.ic_hrv; break;
            case 11: resource = R.drawable.ic_blood_glucose; break;
            case 13: resource = R.drawable.ic_constitution; break;
            case 14: resource = R.drawable.ic_respiration; break;
        }
        return resource;
    }


    public int getTitleRes()
    {
        // Same type set as getIconRes; MIN_VALUE for any other type.
        int resource = Integer.MIN_VALUE;
        switch (type)
        {
            case 2: resource = R.string.head_bloodpressure; break;    // BP
            case 4: resource = R.string.label_bmi; break;   // weight - BMI
            case 5: resource = R.string.head_note; break;    // note
            case 6: resource = R.string.head_hrv; break;    // heart rate variability
            case 11: resource = R.string.head_bloodGlucose; break;    // blood glucose
            case 13: resource = R.string.head_personalConstitution; break;    // personal constitution
            case 14: resource = R.string.head_respiration; break;    // respiration
        }
        return resource;
    }


    public int getRate()
    {
        return rate;
    }

    public String getRateText()
    {
        // Zero also shows dashes, not just the unset -1.
        return rate> 0 ? String.valueOf (rate) : "- - -";
    }

    public String getRateLabel()
    {
        // Passes rate unchanged, including -1 when unset.
        return ValueUtils.formatGlucoseMmol(rate);
    }

    public int getRatio()
    {
        return ratio;
    }

    public String getRatioText()
    {
        // Unlike the other getters, zero is shown; a ratio of 25 is formatted as 2.5F with one
        // decimal.
        return ratio>= 0 ? ValueUtils.formatFloatDecimals(ratio * .1F, 1) : "- - -";
    }

    public boolean isFlagged()
    {
        return flagged;
    }

    public String getComment()
    {
        return comment;
    }

    public String getReportTitle()
    {
        return reportTitle;
    }

    public String getSourceText()
    {
        // Null source shows dashes.
        return source != null ? source : "- - -";
    }

    public String getSdnnText()
    {
        return sdnn > 0 ? String.valueOf(sdnn) : "- - -";
    }

    public String getRmssdText()
    {
        return rmssd > 0 ? String.valueOf(rmssd) : "- - -";
    }

    public String getNn50Text()
    {
        return nn50 > 0 ? String.valueOf(nn50) : "- - -";
    }

    public String getAvgPulseText()
    {
        return avgPulse > 0 ? String.valueOf(avgPulse) : "- - -";
    }

    public String getHrvScoreText()
    {
        return hrvScore > 0 ? String.valueOf(hrvScore) : "- - -";
    }

    public String getStressIndexText()
    {
        // Only 1 to 1000 inclusive are shown; both sides are evaluated, which does not change the
        // result.
        return (stressIndex > 0 & stressIndex <= 1000) ? String.valueOf(stressIndex) : "- - -";
    }

    public int getStressIndexColorRes()
    {
        // 1 to 150 is good, 151 to 180 is raised, above 180 is bad; zero or the unset -1 fails the
        // first test but passes the second, so it gets the raised colour.
        return (stressIndex > 0 & stressIndex <= 150) ? R.color.si_good : stressIndex <= 180 ? R.color.si_raised : R.color.si_bad;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order must match the Parcel constructor's read order field for field.
        dest.writeInt(entryId);
        dest.writeInt(timestamp);
        dest.writeString(note);
        dest.writeInt(type);
        dest.writeByte((byte) (active ? 1 : 0));
        // always written so the reading side stays aligned; null arrays come back as null
        dest.writeIntArray(ibiValues);
        dest.writeIntArray(ibiTimes);
    }

    /**
     * Parcel reconstruction entry point that delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<DiaryEntry> CREATOR = new Parcelable.Creator<DiaryEntry>()
    {
        public DiaryEntry createFromParcel(Parcel in)
        {
            return new DiaryEntry(in);
        }

        public DiaryEntry[] newArray(int size)
        {
            return new DiaryEntry[size];
        }
    };

    public int[] getIbiValues()
    {
        // Returns the stored array itself, so changes to it show in this entry.
        return ibiValues;
    }

    public int[] getIbiTimes()
    {
        return ibiTimes;
    }

    public int[] getPeakTimes()
    {
        // Peak times are computed on each call from the stored arrays; nothing is cached.
        return SignalProcessor.detectPeakTimes(ibiValues, ibiTimes, false);
    }
}
