/*
 * Fragment that shows weight, height and BMI for one weight entry. onCreate takes the entry from
 * the arguments, then onCreateView inflates the layout and fills it through showValues, which
 * looks up the matching height in VitalDataSource.
 */
package com.RENRIREL.herzservice.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.RENRIREL.herzservice.Objects.DiaryEntry;
import com.RENRIREL.herzservice.R;

import unnamed.PrefsUtils;
import unnamed.ValueUtils;
import unnamed.VitalDataSource;

/**
 * Body mass index from a weight entry (type 4, grams in the note) and the height entry (type 3,
 * cm) stored with or before it, as FragmentPersonalData saves them. Without an entry the latest
 * weight is used.
 */
public class FragmentBMI extends Fragment {

    /**
     * Null until onCreate finds an entry in the arguments; if it is still null, showValues stores
     * the latest weight here.
     */
    private DiaryEntry weightEntry;

    public static FragmentBMI newInstance(DiaryEntry entry) {
        FragmentBMI fragment = new FragmentBMI();
        Bundle arguments = new Bundle();

        arguments.putParcelable("diaryEntry", entry);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void showValues(View v) {
        VitalDataSource dataSource = new VitalDataSource(getActivity().getApplicationContext());
        // Integer.MIN_VALUE reads the latest entries without an upper time bound.
        int dtmax = Integer.MIN_VALUE;
        // With no entry given, the latest weight is used and dtmax stays unbounded for the height
        // lookup.
        if (weightEntry == null) {
            weightEntry = dataSource.getLatestEntry(4, Integer.MIN_VALUE);
        } else {
            // The height is searched only up to the weight's timestamp, so a later height change
            // doesn't alter an older BMI.
            dtmax = weightEntry.getTimestamp();
        }
        DiaryEntry heightEntry = dataSource.getLatestEntry(3, dtmax);
        // If either entry is missing, the layout keeps its default texts.
        if (weightEntry == null || heightEntry == null) {
            return;
        }

        int grams = ValueUtils.parseIntOrMinusOne(weightEntry.getNote());
        int cm = ValueUtils.parseIntOrMinusOne(heightEntry.getNote());
        // Unparsable notes and zero or negative values stop here, which also keeps cm from
        // becoming a zero divisor below.
        if (grams <= 0 || cm <= 0) {
            return;
        }

        boolean imperial = PrefsUtils.getBooleanPref(getActivity(), "doConvUnitSystem");
        ((TextView) v.findViewById(R.id.tvBMIWeight)).setText(imperial
                ? ValueUtils.gramsToPounds(grams) + " " + getString(R.string.short_pounds)
                : ValueUtils.formatThousandths(grams) + " " + getString(R.string.unit_bodyWeight));
        ((TextView) v.findViewById(R.id.tvBMISize)).setText(imperial
                ? ValueUtils.cmToInches(cm) + " " + getString(R.string.short_inch)
                : cm + " " + getString(R.string.unit_bodysize));

        // kg / m², 75000 g at 175 cm gives 24.5
        float meters = cm / 100f;
        // Float division matters: integer 175 / 100 would give 1 m and a BMI of 75, while with
        // floats the result is 75 / 3.0625 = 24.49.
        float bmi = grams / 1000f / (meters * meters);
        ((TextView) v.findViewById(R.id.tvBMIValue)).setText(ValueUtils.formatFloatDecimals(bmi, 1));
    }

    /**
     * Runs before onCreateView, so showValues sees the passed entry.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            weightEntry = getArguments().getParcelable("diaryEntry");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bmi, container, false);
        showValues(v);

        return v;
    }
}
