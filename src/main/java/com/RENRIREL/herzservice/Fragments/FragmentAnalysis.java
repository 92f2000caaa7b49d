/*
 * Shows heart-rate-variability figures for a diary entry and, except for type 14 entries, lets the
 * user pick a second measurement to compare. onCreate takes the entry from the arguments bundle
 * written by newInstance and creates the dialog helper and data source. onCreateView binds the
 * views and shows that entry in the first column and chart slot 0. The second button opens a list
 * of other measurements; onItemSelected reloads the picked session, recomputes its statistics from
 * peak times when present, and shows it. showEntry switches between the single and the two-column
 * layout depending on whether both entries are set.
 */
package com.RENRIREL.herzservice.Fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.RENRIREL.herzservice.CustomViews.CardioStatistic;
import com.RENRIREL.herzservice.Objects.DiaryEntry;
import com.RENRIREL.herzservice.R;
import com.RENRIREL.herzservice.Tools.AppTracker;

import unnamed.AndroidUtils;
import unnamed.DialogHelper;
import unnamed.HrvUtils;
import unnamed.TimeUtils;
import unnamed.ValuePickerListener;
import unnamed.VitalDataSource;

public class FragmentAnalysis extends Fragment implements View.OnClickListener, ValuePickerListener {
    //region fields
    private boolean primarySelected = false;
    private DiaryEntry primaryEntry;
    private DiaryEntry secondaryEntry;
    /**
     * Result of the last chooser query; onItemSelected indexes into it with the picked position.
     */
    private DiaryEntry[] measurements;
    private DialogHelper measurementDialog;
    private VitalDataSource measurementSearcher;
    /**
     * Set from the entry's type in onCreate; bindViews tests it for 14.
     */
    private int analysisType = -1;
    //endregion

    //region UI items
    private Button primaryButton;
    private Button secondaryButton;
    private View singleValuesLayout;
    private View multipleValuesLayout;
    private TextView sdnnSingle;
    private TextView sdnnFirst;
    private TextView sdnnSecond;
    private TextView rmssdSingle;
    private TextView rmssdFirst;
    private TextView rmssdSecond;
    private TextView nn50Single;
    private TextView nn50First;
    private TextView nn50Second;
    private TextView beatsSingle;
    private TextView beatsFirst;
    private TextView beatsSecond;
    private TextView scoreSingle;
    private TextView scoreFirst;
    private TextView scoreSecond;
    private TextView stressIndexSingle;
    private TextView stressFirst;
    private TextView stressSecond;
    //endregion

    private CardioStatistic cardioStatistic;

    public FragmentAnalysis() {
        // Required empty public constructor
    }

    /**
     * Stores the entry under "data", the key onCreate reads back.
     */
    public static FragmentAnalysis newInstance(DiaryEntry data) {
        FragmentAnalysis fragment = new FragmentAnalysis();
        Bundle args = new Bundle();

        args.putParcelable("data", data);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Queries entries other than the two shown, formats each as a date and time line, and opens a
     * list picker whose result returns to onItemSelected.
     */
    private void showMeasurementChooser() {
        // An empty side passes 0 as its id.
        int currentId = (this.primaryEntry != null) ? this.primaryEntry.getEntryId() : 0;
        int oldId = (this.secondaryEntry != null) ? this.secondaryEntry.getEntryId() : 0;
        measurements = measurementSearcher.getOtherDiaryEntries(currentId, oldId);

        if (measurements != null) {
            String[] items = new String[measurements.length];

            for (int i = 0; i < measurements.length; i++) {
                // Timestamps are multiplied by 60 to get the seconds the formatters take, e.g.
                // 29,000,000 becomes 1,740,000,000.
                int timestampSeconds = measurements[i].getTimestamp() * 60;
                items[i] = TimeUtils.formatSecondsDate(timestampSeconds) + " - " + TimeUtils.formatEpochSeconds(timestampSeconds);
            }

            // Items are in measurements order, so a picked index maps straight back.
            this.measurementDialog.showListPicker(R.string.dialog_title_measurement_chooser, items);
        } else {
            // Only a null result shows the toast; an empty array still opens an empty picker.
            AndroidUtils.showToast(getActivity(), R.string.msg_no_more_measurements);
        }
    }

    /**
     * Needs analysisType and primaryEntry from onCreate, and fills the view fields that showEntry
     * writes to, so it must run before any showEntry call.
     */
    private void bindViews(View view) {
        AppTracker appTracker = new AppTracker(getActivity());

        this.primaryButton = (Button) view.findViewById(R.id.bFragmentAnalysis1);
        this.secondaryButton = (Button) view.findViewById(R.id.bFragmentAnalysis2);

        this.sdnnSingle = (TextView) view.findViewById(R.id.tvAnalysisHRVSDNN);
        this.sdnnFirst = (TextView) view.findViewById(R.id.tvAnalysisHRVSDNN1);
        this.sdnnSecond = (TextView) view.findViewById(R.id.tvAnalysisHRVSDNN2);
        this.rmssdSingle = (TextView) view.findViewById(R.id.tvAnalysisHRVRMSSD);
        this.rmssdFirst = (TextView) view.findViewById(R.id.tvAnalysisHRVRMSSD1);
        this.rmssdSecond = (TextView) view.findViewById(R.id.tvAnalysisHRVRMSSD2);
        this.nn50Single = (TextView) view.findViewById(R.id.tvAnalysisHRVNN50);
        this.nn50First = (TextView) view.findViewById(R.id.tvAnalysisHRVNN501);
        this.nn50Second = (TextView) view.findViewById(R.id.tvAnalysisHRVNN502);
        this.beatsSingle = (TextView) view.findViewById(R.id.tvAnalysisHRVBeats);
        this.beatsFirst = (TextView) view.findViewById(R.id.tvAnalysisHRVBeats1);
        this.beatsSecond = (TextView) view.findViewById(R.id.tvAnalysisHRVBeats2);
        this.scoreSingle = (TextView) view.findViewById(R.id.tvAnalysisHRVScore);
        this.stressIndexSingle = (TextView) view.findViewById(R.id.tvAnalysisHRVStressIndex);
        this.scoreFirst = (TextView) view.findViewById(R.id.tvAnalysisHRVScore1);
        this.stressFirst= (TextView) view.findViewById(R.id.tvAnalysisHRVStress1);
        this.scoreSecond = (TextView) view.findViewById(R.id.tvAnalysisHRVScore2);
        this.stressSecond = (TextView) view.findViewById(R.id.tvAnalysisHRVStress2);

        this.cardioStatistic = (CardioStatistic) view.findViewById(R.id.cardioStatistic);

        this.singleValuesLayout = view.findViewById(R.id.llHRVValuesSingle);
        this.multipleValuesLayout = view.findViewById(R.id.llHRVValuesMultiple);

        this.primaryButton.setOnClickListener(this);

        // type 14: respiration entries offer no comparison
        if(analysisType == 14){
            this.secondaryButton.setVisibility(View.GONE);
            appTracker.trackScreen("Herzservice Analyse Atmung");
        }
        else{
            // Only these types get comparison mode and a listener on the second button, and that
            // button is the only path to the chooser.
            this.cardioStatistic.enableComparison();

            this.secondaryButton.setOnClickListener(this);
            appTracker.trackScreen("Herzservice Analyse Cardioscan");
        }

        if(primaryEntry != null){
            // The argument entry goes to chart slot 0 and the first column.
            this.cardioStatistic.setEntry(primaryEntry, 0);
            this.showEntry(primaryEntry, this.primaryButton);
        }
    }

    /**
     * Sets the button text to the entry's date and time, picks the layout from whether both
     * entries exist, and fills the column matching the button. Entries for the first button also
     * fill the single-value fields, so either layout shows the primary entry without a refill.
     */
    private void showEntry(DiaryEntry entry, Button targetButton) {
        targetButton.setText(TimeUtils.formatSecondsDate(entry.getTimestamp() * 60) + "\n" + TimeUtils.formatEpochSeconds(entry.getTimestamp() * 60));

        // With both entries the two-column layout shows and the buttons take the cardio_rr and
        // cardio_rr2 colours; otherwise the single layout shows and the button colours stay as
        // they were.
        if (primaryEntry != null && secondaryEntry != null) {
            this.multipleValuesLayout.setVisibility(View.VISIBLE);
            this.singleValuesLayout.setVisibility(View.GONE);

            if(AndroidUtils.isSdkAtLeast(Build.VERSION_CODES.M)){
                this.primaryButton.setBackgroundColor(this.getResources().getColor(R.color.cardio_rr, null));
                this.secondaryButton.setBackgroundColor(this.getResources().getColor(R.color.cardio_rr2, null));
            }
            else{
                this.primaryButton.setBackgroundColor(this.getResources().getColor(R.color.cardio_rr));
                this.secondaryButton.setBackgroundColor(this.getResources().getColor(R.color.cardio_rr2));
            }
        } else {
            this.multipleValuesLayout.setVisibility(View.GONE);
            this.singleValuesLayout.setVisibility(View.VISIBLE);
        }

        // The column is chosen by the button's id, not by which entry field was passed.
        if (targetButton.getId() == R.id.bFragmentAnalysis1) {
            this.sdnnFirst.setText(entry.getSdnnText());
            this.rmssdFirst.setText(entry.getRmssdText());
            this.nn50First.setText(entry.getNn50Text());
            this.beatsFirst.setText(entry.getAvgPulseText());
            this.scoreFirst.setText(entry.getHrvScoreText());
            this.stressFirst.setText(entry.getStressIndexText());

            this.sdnnSingle.setText(entry.getSdnnText());
            this.rmssdSingle.setText(entry.getRmssdText());
            this.nn50Single.setText(entry.getNn50Text());
            this.beatsSingle.setText(entry.getAvgPulseText());
            this.scoreSingle.setText(entry.getHrvScoreText());
            this.stressIndexSingle.setText(entry.getStressIndexText());

            // The stress fields are backed with the colour resource the entry picks for its stress
            // index.
            if(AndroidUtils.isSdkAtLeast(Build.VERSION_CODES.M)){
                this.stressIndexSingle.setBackgroundColor(this.getResources().getColor(entry.getStressIndexColorRes(), null));
                this.stressFirst.setBackgroundColor(this.getResources().getColor(entry.getStressIndexColorRes(), null));
            }
            else{
                this.stressIndexSingle.setBackgroundColor(this.getResources().getColor(entry.getStressIndexColorRes()));
                this.stressFirst.setBackgroundColor(this.getResources().getColor(entry.getStressIndexColorRes()));
            }
        } else {
            this.sdnnSecond.setText(entry.getSdnnText());
            this.rmssdSecond.setText(entry.getRmssdText());
            this.nn50Second.setText(entry.getNn50Text());
            this.beatsSecond.setText(entry.getAvgPulseText());
            this.scoreSecond.setText(entry.getHrvScoreText());
            this.stressSecond.setText(entry.getStressIndexText());

            if(AndroidUtils.isSdkAtLeast(Build.VERSION_CODES.M)){
                this.stressSecond.setBackgroundColor(this.getResources().getColor(entry.getStressIndexColorRes(), null));
            }
            else {
                this.stressSecond.setBackgroundColor(this.getResources().getColor(entry.getStressIndexColorRes()));
            }
        }

        // Asks the button to remeasure after its text changed.
        targetButton.requestLayout();
    }

    //region ValuePickerListener implementation
    @Override
    public void onPickerShown(int resultCode) {

    }

    /**
     * index refers to the measurements array from the most recent chooser call. The full session
     * entry is reloaded, and its statistics are recomputed only when peak times exist.
     */
    @Override
    public void onItemSelected(int resultCode, int index) {
        // Picks arrive only after a chooser call has filled measurements.
        if (this.measurements != null) {
            // Reloads the full session by id and timestamp; the list entry is used only for those
            // two values.
            DiaryEntry entry = measurementSearcher.getSessionEntry(measurements[index].getEntryId(), measurements[index].getTimestamp());

            if (entry != null) {
                int[] peakTimes = entry.getPeakTimes();

                // Without peak times the reloaded entry keeps whatever statistics it already
                // carries.
                if (peakTimes != null) {
                    int[] differences = HrvUtils.differences(peakTimes);
                    // Computed once and used both as the RMSSD value and for the log-scaled score.
                    double rmssd = HrvUtils.rmssd(differences);

                    // The double statistics are cast to int, which truncates toward zero, e.g.
                    // 42.9 becomes 42.
                    entry.setHrvStats(
                            (int) HrvUtils.stdDev(differences),
                            (int) rmssd,
                            HrvUtils.countLargeJumps(differences),
                            HrvUtils.heartRate(differences),
                            (int) HrvUtils.logScale(rmssd),
                            HrvUtils.stressIndex(differences)
                    );
                }

                // The primary pick replaces chart slot 0 and the first column; any other pick
                // replaces slot 1 and the second column.
                if (primarySelected) {
                    this.primaryEntry = entry;
                    this.cardioStatistic.setEntry(this.primaryEntry, 0);
                    this.showEntry(this.primaryEntry, primaryButton);
                } else {
                    this.secondaryEntry = entry;
                    this.cardioStatistic.setEntry(this.secondaryEntry, 1);
                    this.showEntry(this.secondaryEntry, secondaryButton);
                }
            }
        }
    }

    @Override
    public void onItemScrolled(int resultCode, int index) {

    }

    @Override
    public void onPickerCancelled(int resultCode) {

    }
    //endregion

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bFragmentAnalysis2:
                this.showMeasurementChooser();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The type read below needs this entry, so the fragment must be built with newInstance.
        if (getArguments() != null) {
            this.primaryEntry = getArguments().getParcelable("data");
        }

        // The fragment is the helper's ValuePickerListener, so list picks come back to
        // onItemSelected.
        measurementDialog = new DialogHelper(getActivity(), this);
        measurementSearcher = new VitalDataSource(getActivity());
        analysisType = this.primaryEntry.getType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_analysis, container, false);

        // Runs after onCreate has set analysisType and primaryEntry.
        this.bindViews(view);

        return view;
    }

}
