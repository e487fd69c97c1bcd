/*
 * Common base activity adding nothing to FragmentActivity's own behaviour.
 */
package com.dorrono.ecsdk.ui.activity;

import androidx.fragment.app.FragmentActivity;

public class ECBaseActivity extends FragmentActivity {
}
