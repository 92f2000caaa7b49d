/*
 * Fragment whose controls start from the stored preferences and write each change straight back: a
 * switch for the unit system, and a radio group for the measurement time whose buttons are matched
 * to seconds through their tags.
 */
package com.RENRIREL.herzservice.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.RENRIREL.herzservice.R;

import unnamed.PrefsUtils;

/**
 * Settings: imperial units ("doConvUnitSystem") and the HRV measurement time in seconds
 * ("timeForMeasure", default 60). Each change is stored at once.
 */
public class FragmentSettings extends Fragment {

    public static FragmentSettings newInstance() {
        FragmentSettings fragment = new FragmentSettings();
        fragment.setArguments(new Bundle());

        return fragment;
    }

    private void initViews(View v) {
        Switch unitSwitch = (Switch) v.findViewById(R.id.switchSettingsImperial);
        // The value is set before the listener is attached, so showing the stored value doesn't
        // write it again.
        unitSwitch.setChecked(PrefsUtils.getBooleanPref(getActivity(), "doConvUnitSystem"));
        unitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtils.putBooleanPref(getActivity().getApplicationContext(), "doConvUnitSystem", isChecked);
            }
        });

        // Each radio button carries its seconds as tag.
        final RadioGroup timeGroup = (RadioGroup) v.findViewById(R.id.rgSettingsMeasureTime);
        // Tags are compared as strings, so the stored int becomes text first: 60 gives "60".
        String seconds = String.valueOf(PrefsUtils.readIntPref(getActivity().getApplicationContext(), "timeForMeasure", 60));
        // The button is checked before the listener exists, so this doesn't store the value back.
        timeGroup.check(timeGroup.findViewWithTag(seconds).getId());
        timeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checked = (RadioButton) group.findViewById(checkedId);
                // The checked button's tag is parsed back to seconds, "60" to 60, so every button
                // in the group needs a numeric string tag.
                PrefsUtils.putIntPref(getActivity().getApplicationContext(), "timeForMeasure", Integer.parseInt((String) checked.getTag()));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        initViews(v);

        return v;
    }
}
