package com.RENRIREL.herzservice.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.RENRIREL.herzservice.Fragments.FragmentSliderPager;
import com.RENRIREL.herzservice.R;

/**
 * Launcher: shows the intro slides, whose last page calls finishSlides().
 */
public class ActivityStart extends ActionBarActivity {

    /**
     * Opens the main screen and ends the start screen, so back from the main screen leaves the app.
     */
    public void finishSlides()
    {
        startActivity(new Intent(this, ActivityMain.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // A restored activity gets its slides back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new FragmentSliderPager())
                    .commit();
        }
    }
}
