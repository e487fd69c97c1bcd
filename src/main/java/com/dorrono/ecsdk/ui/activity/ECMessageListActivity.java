/*
 * An activity with no behaviour beyond the shared base activity.
 */
package com.dorrono.ecsdk.ui.activity;

public class ECMessageListActivity extends ECBaseActivity {
}
