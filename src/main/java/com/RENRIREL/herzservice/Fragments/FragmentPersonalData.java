package com.RENRIREL.herzservice.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.RENRIREL.herzservice.Objects.DiaryEntry;
import com.RENRIREL.herzservice.R;

import unnamed.DialogHelper;
import unnamed.PrefsUtils;
import unnamed.TimeUtils;
import unnamed.ValuePickerListener;
import unnamed.ValueUtils;
import unnamed.VitalDataSource;

/**
 * Fragment for gathering/displaying height / weight / birth year / gender
 */
public class FragmentPersonalData extends Fragment implements View.OnClickListener, ValuePickerListener {

    private DialogHelper dialogHelper;

    private TextView sizeText, weightText, birthYearText;
    private Switch genderSwitch;
    /**
     * 0 means not set; the switch writes 1 when checked and 2 when unchecked, and onPause stores
     * whatever value is here.
     */
    int gender = 0;

    //storing sizes in metric units, imperial units are only used for display and input
    private int weightGrams, heightCm, birthYear;

    /**
     * This is set in onCreate before loadData runs in onCreateView, so the first texts already use
     * the chosen units.
     */
    private boolean useImperialUnits = false;


    public FragmentPersonalData() {
        //empty
    }

    public static FragmentPersonalData newInstance() {
        FragmentPersonalData fragment = new FragmentPersonalData();
        fragment.setArguments(new Bundle());

        return fragment;
    }

    /**
     * Bind Views
     */
    private void initViews(View v) {
        sizeText = (TextView) v.findViewById(R.id.tvBMISize);
        weightText = (TextView) v.findViewById(R.id.tvBMIWeight);
        birthYearText = (TextView) v.findViewById(R.id.tvBMIBirthyear);

        sizeText.setOnClickListener(this);
        weightText.setOnClickListener(this);
        birthYearText.setOnClickListener(this);

        genderSwitch = (Switch) v.findViewById(R.id.switchBMIGender);
        genderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //checked is 1, unchecked is 2
                gender = isChecked ? 1 : 2;
            }
        });
    }

    /**
     * Clamp and display the body size
     */
    private void updateSizeText(boolean animation) {
        // Clamping before display also fixes the stored value: a loaded 250 cm is shown as 210,
        // and onPause saves 210.
        clampSize();

        String sizeString = String.valueOf(heightCm);
        if (useImperialUnits) {
            sizeString = String.valueOf(ValueUtils.cmToInches(heightCm));
        }
        sizeText.setText(sizeString);
    }

    /**
     * Load all stored values
     */
    private void loadData() {
        VitalDataSource dataSource = new VitalDataSource(getActivity().getApplicationContext());
        //get weight entry:
        int weight = -1;
        // Weight is kept as grams in the note text of type 4 entries, and height as cm in type 3
        // entries; onPause writes them back the same way.
        DiaryEntry weightEntry = dataSource.getLatestEntry(4, Integer.MIN_VALUE);
        if (weightEntry != null) {
            weight = ValueUtils.parseIntOrMinusOne(weightEntry.getNote());
        }
        // An unparsable note, which gives -1, or a value of zero or less falls back to the 75000 g
        // default.
        if (weight > 0) {
            weightGrams = weight;
        } else {
            weightGrams = 75000;//set a standard
        }

        //get height entry:
        int size = -1;
        DiaryEntry sizeEntry = dataSource.getLatestEntry(3, Integer.MIN_VALUE);
        if (sizeEntry != null) {
            size = ValueUtils.parseIntOrMinusOne(sizeEntry.getNote());
        }
        if (size > 0) {
            heightCm = size;
        } else {
            heightCm = 175;//set a standard
        }

        //update UI:
        updateSizeText(false);
        updateWeightText(false);

        //get Gender entry
        //checked is 1, unchecked is 2 - default value is 0
        gender = PrefsUtils.readIntPref(getActivity().getApplicationContext(), "gender", 0);
        // With 0 stored, the switch keeps its layout state and gender stays 0 until the user
        // toggles it.
        if (gender == 1) {
            genderSwitch.setChecked(true);
        } else if (gender == 2) {
            genderSwitch.setChecked(false);
        }

        //get birth year
        birthYear = PrefsUtils.readIntPref(getActivity().getApplicationContext(), "birthday", Integer.MIN_VALUE);
        // A year that fails isYearInRange is not shown, and the text keeps its layout content.
        if (TimeUtils.isYearInRange(birthYear)) {
            birthYearText.setText(String.valueOf(birthYear));
        }

    }

    /**
     * Clamp and display the body weight
     */
    private void updateWeightText(boolean fancy) {
        clampWeight();

        //first write without an unit conv.
        String weightString = ValueUtils.formatThousandths(weightGrams);
        if (useImperialUnits) {
            weightString = String.valueOf(ValueUtils.gramsToPounds(weightGrams));
        }
        weightText.setText(weightString);
    }

    /**
     * Make weight restrictions - stored values are in grams
     */
    private void clampWeight() {
        // Allowed range is 45000 to 200000 g, the same bounds as the weight picker in kilograms.
        if (weightGrams > 200000) {
            weightGrams = 200000;
        }
        if (weightGrams < 45000) {
            weightGrams = 45000;
        }
    }

    /**
     * Check for valid size
     */
    private void clampSize() {
        // Allowed range is 90 to 210 cm, the same bounds as the size picker.
        if (heightCm > 210) {
            heightCm = 210;
        }
        if (heightCm < 90) {
            heightCm = 90;
        }
    }

    /**
     * Show a dialog for changing the body size
     */
    private void showSizeDialog() {
        //size will get saved in centimeters
        int min = 90, max = 210;
        int input = heightCm, title = R.string.unit_bodysize;

        //if imperial size units
        if (useImperialUnits) {
            // Bounds use the same conversion as the value; any rounding back through inchesToCm is
            // corrected by clampSize in updateSizeText.
            min = ValueUtils.cmToInches(90);
            max = ValueUtils.cmToInches(210);
            title = R.string.short_inch;
            input = ValueUtils.cmToInches(input);
        }

        dialogHelper.showSinglePicker(R.string.head_bodySize, title, min, max, input);
    }

    /**
     * Show a dialog for changing the body weight
     */
    private void showWeightDialog() {
        int lowWeight = 45, highWeight = 200;
        //converting weight for display
        int weightUnits = weightGrams / 1000;
        int weightSubunits = (weightGrams % 1000) / 100;
        int title = R.string.unit_bodyWeight;

        if (useImperialUnits) {
            lowWeight = ValueUtils.gramsToPounds(45000);
            highWeight = ValueUtils.gramsToPounds(200000);
            title = R.string.short_pounds;

            // The whole weight is converted, as updateWeightText shows it, and -1 is passed as
            // subunits in imperial mode.
            weightUnits = ValueUtils.gramsToPounds(weightGrams);
            weightSubunits = -1;
        }

        dialogHelper.showDecimalPicker(R.string.head_bodyWeight, title, lowWeight, highWeight, weightUnits, weightSubunits);
    }

    /**
     * Implement the ValuePickerListener
     */
    @Override
    public void onNumberPickerScroll(int oldValue, int newValue) {

    }

    @Override
    public void onSizeChanged(int newSize) {
        //backwards conversion if necessary
        if (useImperialUnits) {
            heightCm = ValueUtils.inchesToCm(newSize);
        } else {
            heightCm = newSize;
        }

        //visual representation
        updateSizeText(false);
    }

    @Override
    public void onBirthYearChanged(int year) {
        //no unit-consv. necessary here
        birthYear = year;
        birthYearText.setText(String.valueOf(birthYear));
    }

    @Override
    public void onWeightChanged(int units, int subUnits) {
        //backwards conversion if necessary
        if (useImperialUnits) {
            // Pounds carry no decimal part, so subUnits is ignored here.
            weightGrams = ValueUtils.poundsToGrams(units);
        } else {
            // Units 72 and subunits 3 give 72000 + 300 = 72300 g.
            weightGrams = units * 1000 + (subUnits * 100);
        }

        updateWeightText(false);
    }

    /**
     * Locate onClick call
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBMIBirthyear:
                dialogHelper.showRangePicker(R.string.label_birthyear, Integer.MIN_VALUE, birthYear);
                break;
            case R.id.tvBMIWeight:
                showWeightDialog();
                break;
            case R.id.tvBMISize:
                showSizeDialog();
                break;
        }
    }

    /*
    * ----------- Fragment lifecycle ----------
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogHelper = new DialogHelper(getActivity(), this);
        useImperialUnits = PrefsUtils.getBooleanPref(getActivity(), "doConvUnitSystem");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_personal_data, container, false);
        initViews(v);

        //load values
        loadData();

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        //save height and weight parameters to DB
        VitalDataSource dataSource = new VitalDataSource(getActivity().getApplicationContext());
        // Both entries are saved on every pause, even when unchanged, with the same minute
        // timestamp.
        final int currentMinutes = TimeUtils.currentMinutes();

        dataSource.saveDiaryEntry(currentMinutes, String.valueOf(heightCm), 3, true);
        dataSource.saveDiaryEntry(currentMinutes, String.valueOf(weightGrams), 4, true);

        //save birth year in SharedPrefs
        if (TimeUtils.isYearInRange(birthYear)) {
            PrefsUtils.putIntPref(getActivity().getApplicationContext(), "birthday", birthYear);
        }
        PrefsUtils.putIntPref(getActivity().getApplicationContext(), "gender", gender);

        super.onPause();
    }
}
