package com.cydeNex.free.jp;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Launcher activity: shows Frag1 and Frag2 on one screen.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Only on a fresh start: after recreation the fragment manager restores both fragments
        // itself, so adding them again would show each twice.
        if (savedInstanceState == null) {
            // Frag2 goes first: the first receiver to see a battery change moves the shared
            // baseline, and only Frag2 shows the estimate made from it.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frag2_container, new Frag2())
                    .add(R.id.frag1_container, new Frag1())
                    .commit();
        }
    }
}
