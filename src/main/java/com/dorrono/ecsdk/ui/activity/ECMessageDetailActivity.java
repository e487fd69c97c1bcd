/*
 * Hosts an ECMessageDetailFragment full-screen, passing the launching intent's extras to it as
 * arguments.
 */
package com.dorrono.ecsdk.ui.activity;

import android.os.Bundle;

import com.dorrono.ecsdk.ui.fragments.ECMessageDetailFragment;

public class ECMessageDetailActivity extends ECBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            ECMessageDetailFragment fragment = new ECMessageDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }
}
