/*
 * Shows one introductory slide. newInstance stores a position in the argument bundle, onCreate
 * reads it back into a field, and onCreateView inflates the layout and lets bindViews pick the
 * title, message and image for that position.
 */
package com.RENRIREL.herzservice.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.RENRIREL.herzservice.R;

public class FragmentSlider extends Fragment{

    /**
     * Zero-based slide index. It stays 0 when no arguments were set, so such a fragment shows the
     * first slide.
     */
    private int position;

    public static FragmentSlider newInstance(int position) {
        FragmentSlider f = new FragmentSlider();

        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);

        return f;
    }

    private void bindViews(View view) {
        ImageView image = (ImageView) view.findViewById(R.id.ivSlider);
        TextView title = (TextView) view.findViewById(R.id.tvSliderTitle);
        TextView msg = (TextView) view.findViewById(R.id.tvSliderMsg);

        String titleText, msgText;
        int drawable;

        // Positions 0 to 2 each map to their own strings and image. Any other position, such as 3
        // or -1, leaves both texts null and shows the launcher icon.
        switch (position) {
            case 0:
                titleText = getString(R.string.slider1_title);
                msgText = getString(R.string.slider1_msg);
                drawable = R.drawable.img_slider1;
                break;
            case 1:
                titleText = getString(R.string.slider2_title);
                msgText = getString(R.string.slider2_msg);
                drawable = R.drawable.img_slider2;
                break;
            case 2:
                titleText = getString(R.string.slider3_title);
                msgText = getString(R.string.slider3_msg);
                drawable = R.drawable.img_slider3;
                break;
            default:
                titleText = null;
                msgText = null;
                drawable = R.drawable.ic_launcher;
                break;
        }

        title.setText(titleText);
        msg.setText(msgText);
        image.setImageResource(drawable);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before onCreateView, since bindViews reads position, and the fragment
        // lifecycle calls onCreate first.
        if(getArguments() != null) {
            position = getArguments().getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slider,container,false);
        bindViews(view);

        return view;
    }
}
