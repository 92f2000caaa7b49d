package com.RENRIREL.herzservice.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.RENRIREL.herzservice.Activities.ActivityMain;
import com.RENRIREL.herzservice.Objects.DiaryEntry;
import com.RENRIREL.herzservice.R;

import unnamed.AndroidUtils;

/**
 * Fragment containing two child Fragments that can be swiped between.
 * Those fragments are FragmentRespiration and FragmentHRV.
 * They get created trough ViewPagerAdapter.
 */

public class FragmentViewPager extends Fragment implements OnDiaryEntrySelectedListener,
        OnDiaryEntryRemovedListener {

    private final String tag = "FragmentViewPager";
    private ViewPager viewPager;
    private PagerAdapter adapter;

    FragmentHRV hrvFragment;
    FragmentRespiration respirationFragment;

    /**
     * Starts in the setup state; onEntrySelected clears it.
     */
    boolean showingSetup = true;
    // Last entry received from a child fragment
    DiaryEntry lastEntry = null;

    /**
     * Stays -1 only when no arguments were given. A Bundle without "kind" yields 0 instead.
     */
    int kind = -1;

    public
    FragmentViewPager() {
    }

    /**
     * Creates a new instance of this fragment by
     * storing the parameter kind in the Bundle
     * @param kind kind of the fragment, stored under "kind"
     * @return f
     */
    public static FragmentViewPager newInstance(int kind) {
        FragmentViewPager f = new FragmentViewPager();

        Bundle b = new Bundle();
        b.putInt("kind", kind);
        f.setArguments(b);

        return f;
    }

    private void initViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.vpFragment);
        adapter = new ViewPagerAdapter(this, getChildFragmentManager());
        viewPager.setAdapter(adapter);
    }

    /**
     * Should be called by a child fragment in order to notify this ViewPager.
     * Shows the second page and refreshes the diary of the main activity.
     * @param entry the new diary entry
     */
    @Override
    public void onEntrySelected(DiaryEntry entry) {
        lastEntry = entry;
        showingSetup = false;

        // notifyDataSetChanged runs before setCurrentItem so the pager switches using the updated
        // state.
        adapter.notifyDataSetChanged();
        // The host must be ActivityMain; any other activity throws ClassCastException in the
        // refresh call below.
        viewPager.setCurrentItem(1);

        // Callback to MainActivity
        ((ActivityMain) getActivity()).refreshDiary();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtils.logMessage(getActivity(), tag, "onCreate()");

        if (getArguments() != null) {
            this.kind = getArguments().getInt("kind");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_view_pager,container,false);
        initViews(v);

        return v;
    }

    @Override
    public void onPause() {
        AndroidUtils.logMessage(getActivity(), tag, "onPause()");
        // Only one child is paused: the respiration fragment is paused only when hrvFragment is
        // null. Both are called directly, not through the fragment manager.
        if (hrvFragment != null) {
            hrvFragment.onPause();

        } else if (respirationFragment != null) {
            respirationFragment.onPause();
        }

        super.onPause();
    }
}
