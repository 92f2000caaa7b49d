/*
 * Runs the start slides in a ViewPager and keeps two navigation controls in step with it.
 * initViews attaches a SliderPagerAdapter, then wires the pager and a bottom RadioGroup to each
 * other. A page change checks the matching radio button, and a checked button moves the pager. The
 * right-hand top label is shown only on the last page, where a click hands control back to the
 * host activity through finishSlides.
 */
package com.RENRIREL.herzservice.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.RENRIREL.herzservice.Activities.ActivityStart;
import com.RENRIREL.herzservice.R;

/**
 * Holds the Viewpager for the start slides and handles the UI (top/bottom navigation).
 */

public class FragmentSliderPager extends Fragment {
    private PagerAdapter pagerAdapter;
    /**
     * The index of the last slide is pageCount - 1, so with 4 pages the finish label appears on
     * position 3.
     */
    private final int pageCount = 4;

    private void initViews(View view) {
        final ViewPager vpFragmentSlider = (ViewPager) view.findViewById(R.id.vpFragmentSlider);

        // create adapter
        pagerAdapter = new SliderPagerAdapter(this, getFragmentManager());
        vpFragmentSlider.setAdapter(pagerAdapter);

        final TextView tvFragmentSliderPagerNavigationRight = (TextView) view.findViewById(R.id.tvFragmentSliderPagerNavigationRight);
        final RadioGroup rgFragmentSliderPager = (RadioGroup) view.findViewById(R.id.rgFragmentSliderPagerBottom);

        vpFragmentSlider.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // adjust top indicator
                // on the final page the right navigation label gets visible and clickable
                if (position == pageCount -1) {
                    tvFragmentSliderPagerNavigationRight.setVisibility(View.VISIBLE);
                    // A new listener replaces the old one each time the last page is selected. The
                    // cast requires the host activity to be an ActivityStart.
                    tvFragmentSliderPagerNavigationRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ActivityStart) getActivity()).finishSlides();
                        }
                    });

                } else {
                    tvFragmentSliderPagerNavigationRight.setVisibility(View.GONE);
                }

                // adjust bottom indicator
                RadioButton rb = (RadioButton) rgFragmentSliderPager.getChildAt(position);
                // Checking the button fires the group's listener below, which asks the pager for
                // the page it is already on.
                rb.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        rgFragmentSliderPager.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each button id back to its page index, so a tap on rbSlider4 shows page 3.
                // Other ids leave the pager unchanged.
                switch (checkedId) {
                    case R.id.rbSlider1:
                        vpFragmentSlider.setCurrentItem(0);
                        break;
                    case R.id.rbSlider2:
                        vpFragmentSlider.setCurrentItem(1);
                        break;
                    case R.id.rbSlider3:
                        vpFragmentSlider.setCurrentItem(2);
                        break;
                    case R.id.rbSlider4:
                        vpFragmentSlider.setCurrentItem(3);
                        break;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_slider_pager, container, false);
        initViews(root);
        return root;
    }
}
