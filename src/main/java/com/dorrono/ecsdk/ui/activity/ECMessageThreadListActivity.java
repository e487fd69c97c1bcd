/*
 * Shows one message thread in a single screen, with a chat bar fragment above a thread list
 * fragment, and sends a selected message either to a detail pane in the same screen or to a
 * separate detail activity. On first creation it builds both fragments from the launch intent's
 * extras. When the activity is recreated, or receives a new intent, it passes the extras to the
 * existing list fragment through loadMessagesFor. The mTwoPane flag, set from the layout in
 * onCreate, decides how onItemSelected shows a message.
 */
package com.dorrono.ecsdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorrono.ecsdk.api.model.event.ECEventData;
import com.dorrono.ecsdk.ui.R;
import com.dorrono.ecsdk.ui.fragments.ECChatBarFragment;
import com.dorrono.ecsdk.ui.fragments.ECMessageDetailFragment;
import com.dorrono.ecsdk.ui.fragments.ECMessageThreadListFragment;

import timber.log.Timber;

public class ECMessageThreadListActivity extends ECBaseActivity implements ECMessageThreadListFragment.Callbacks,
        ECChatBarFragment.OnFragmentInteractionListener  {
    /**
     * True only when the inflated layout contains ecitem_detail_container; set at the end of
     * onCreate so onItemSelected can read it.
     */
    private boolean mTwoPane;

    @Override
    public void onChatBarFragmentInteraction(int code) {
        Timber.d("ChatBar");
        // 1: scroll the message list to the bottom
        if (code == 1) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            ECMessageThreadListFragment fr = (ECMessageThreadListFragment) fragmentManager.findFragmentById(R.id.content_fragment);

            // Null when no list fragment is attached to content_fragment yet, so the scroll
            // request is ignored.
            if (fr != null) {
                // Scrolls to the last row, at index count minus one.
                fr.getListView().smoothScrollToPosition(fr.getListAdapter().getCount() - 1);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecmessage_thread_list);
        // A null bundle means first creation; on recreation the fragment manager restores both
        // fragments itself, so they are not replaced again.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            ECMessageThreadListFragment listFragment = new ECMessageThreadListFragment();

            // The chat bar's thread comes from the parcelable message when present, otherwise from
            // the plain "thread" string extra.
            ECEventData item = getIntent().getParcelableExtra("item_message");

            // All intent extras become the list fragment's arguments; its onCreate looks for
            // "item_message" or for "thread" with "organizationId".
            listFragment.setArguments(getIntent().getExtras());
            ECChatBarFragment top = ECChatBarFragment.newInstance(item != null ? item.thread : getIntent().getStringExtra("thread"));
            transaction.replace(R.id.chat_bar_fragment, top);
            transaction.replace(R.id.content_fragment, listFragment);
            transaction.commit();

        } else {
            // On recreation the restored fragment is assumed to be in content_fragment, and it
            // reloads from the intent extras.
            Bundle extras = getIntent().getExtras();
            if (null != extras) {
                ECMessageThreadListFragment content_fragment = (ECMessageThreadListFragment)
                        getSupportFragmentManager().findFragmentById(R.id.content_fragment);
                content_fragment.loadMessagesFor(extras);
            }
        }

        if (findViewById(R.id.ecitem_detail_container) != null) {
            mTwoPane = true;
        }
    }

    @Override
    public void onItemSelected(ECEventData item) {
        // In two-pane mode the detail fragment replaces whatever is in the detail container, and
        // this activity stays in front.
        if (mTwoPane) {
            Bundle arguments = new Bundle();
            arguments.putParcelable("item_message", item);
            ECMessageDetailFragment fragment = new ECMessageDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.ecitem_detail_container, fragment)
                    .commit();

        } else {
            // In single-pane mode the message travels under the same "item_message" key that the
            // two-pane branch puts in the fragment arguments.
            Intent detailIntent = new Intent(this, ECMessageDetailActivity.class);
            detailIntent.putExtra("item_message", item);
            startActivity(detailIntent);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras are read from the intent passed in, so a notification for another thread reloads
        // the list with that thread.
        Bundle extras = intent.getExtras();
        if (null != extras) {
            ECMessageThreadListFragment content_fragment = (ECMessageThreadListFragment)
                    getSupportFragmentManager().findFragmentById(R.id.content_fragment);
            content_fragment.loadMessagesFor(extras);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {

            Intent upIntent = new Intent(this, ECMessageListActivity.class);
            // With CLEAR_TOP, an ECMessageListActivity already on the back stack is brought
            // forward and the activities above it are finished.
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            NavUtils.navigateUpTo(this, upIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
