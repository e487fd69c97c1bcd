/*
 * Lists the messages of one thread for one organization, read from the local database and
 * refreshed by an API request. The thread and organization id come from the fragment arguments or
 * from loadMessagesFor. Each load starts ECAPIHelper's event list request and at once reads what
 * the database already holds. The fragment registers on the EventBus in onAttach and unregisters
 * in onDetach. While attached, the ECAPIEventListEvent sent when a request ends triggers another
 * database load. Row clicks go to the host's Callbacks, and while the fragment is resumed a timer
 * refreshes the dates of the visible rows every 30 seconds.
 */
package com.dorrono.ecsdk.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrono.ecsdk.api.model.ECError;
import com.dorrono.ecsdk.api.model.event.ECEventBaseData;
import com.dorrono.ecsdk.api.model.event.ECEventData;
import com.dorrono.ecsdk.database.ECDBLoader;
import com.dorrono.ecsdk.database.events.ECDBThreadMessagesLoadEvent;
import com.dorrono.ecsdk.events.ECAPIEventListEvent;
import com.dorrono.ecsdk.ui.R;
import com.dorrono.ecsdk.ui.adapters.ECMessageListAdapter;
import com.dorrono.ecsdk.ui.ui.SwipeDismissListViewTouchListener;
import com.dorrono.ecsdk.ui.ui.SwipeRefreshListFragment;
import com.dorrono.ecsdk.ui.utility.ECAPIHelper;
import com.dorrono.ecsdk.utils.ECNotificationUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class ECMessageThreadListFragment extends SwipeRefreshListFragment {
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    /**
     * Starts as the no-op implementation and goes back to it in onDetach, so a click outside the
     * attached period reaches no activity.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    /**
     * The message parcel from the "item_message" argument; its organizationId and thread choose
     * which rows load.
     */
    private ECEventData mMessage;

    /**
     * Threads screen
     */
    public String thread;
    /**
     * Organization id passed with thread to loadThreadMessages; both must be set before
     * loadMessagesFromDB runs.
     */
    public int customer_id;

    /**
     * The current activated item position.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    /**
     * The list the adapter is built over; after the first non-empty load the same instance is
     * refilled so the adapter sees the new rows.
     */
    private List<ECEventBaseData> mMessages;
    private ListView mListView;
    /**
     * Created in onResume and cancelled and cleared in onPause, so it runs only while the fragment
     * is resumed.
     */
    private Timer mDateUpdateTimer;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ECMessageThreadListFragment() {
    }

    /**
     * Loads from the database only. Opening a thread starts the API request; its completion
     * arrives as ECAPIEventListEvent, and onEvent then loads again without a new request.
     */
    private void loadMessagesFromDB() {
        ECDBLoader loader = ECDBLoader.getInstance(getContext());
        List<ECEventBaseData> items =
                loader.loadThreadMessages(customer_id, thread);
        // A null result leaves the list as it is, but the refresh spinner is still stopped below.
        if (items != null) {
            Timber.d("Alerts Loaded: " + items.size());
            ListView messageListView;
            int last;
            // A new adapter is built only when there is no list yet or it is empty; otherwise the
            // rows are copied into the existing list. For example, 5 loaded rows select position
            // 4.
            if (mMessages == null || mMessages.isEmpty()) {
                mMessages = items;
                ECMessageListAdapter adapter = new ECMessageListAdapter(getActivity(), mMessages, true);
                adapter.mIsThread = true;
                setListAdapter(adapter);
                messageListView = getListView();
                last = adapter.getCount();
            } else {
                mMessages.clear();
                mMessages.addAll(items);
                ECMessageListAdapter alertsAdapter = (ECMessageListAdapter) getListAdapter();
                alertsAdapter.mIsThread = true;
                alertsAdapter.notifyDataSetChanged();
                messageListView = getListView();
                last = alertsAdapter.getCount();
            }
            // Selects the last row so the newest message is visible.
            messageListView.setSelection(last - 1);
        }
        // Runs after every database load, so both the swipe gesture and event-driven reloads end
        // with the spinner hidden.
        onRefreshComplete(null);
    }

    private void initiateRefresh() {
        // Uses the host activity as context; the result comes back only through the
        // ECAPIEventListEvent handled in onEvent.
        ECAPIHelper.getInstance().apiEventList(getActivity());
    }

    /**
     * Keeps the adapter in thread mode and hides the swipe-refresh spinner.
     */
    private void onRefreshComplete(List<String> ids) {
        ECMessageListAdapter adapter = (ECMessageListAdapter) getListAdapter();
        adapter.mIsThread = true;
        setRefreshing(false);
    }

    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        void onItemSelected(final ECEventData item);
    }

    /**
     * A dummy implementation of the Callbacks interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(ECEventData item) {
        }
    };


    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {

        int choiceMode =
                activateOnItemClick ? AbsListView.CHOICE_MODE_SINGLE
                        : AbsListView.CHOICE_MODE_NONE;
        getListView().setChoiceMode(choiceMode);
    }

    /**
     * INVALID_POSITION unchecks the previously activated row; any other value checks the new row.
     * The value is stored in either case for onSaveInstanceState.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here lets onEvent receive API completions for as long as the fragment is
        // attached.
        EventBus.getDefault().register(this);
        if (!(context instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set by the host. A parcelable message takes precedence; otherwise
        // both "thread" and "organizationId" are needed.
        if (getArguments().containsKey("item_message")) {
            mMessage = getArguments().getParcelable(
                    "item_message");
            if (mMessage != null) {
                customer_id = mMessage.organizationId;
                thread = mMessage.thread;
                // The request is started before the database read, so cached rows show while the
                // request is running.
                initiateRefresh();
                loadMessagesFromDB();
            }
        } else {
            if (getArguments().containsKey("thread") && getArguments().containsKey("organizationId")) {
                loadMessagesFor(getArguments());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        EventBus.getDefault().unregister(this);
        mCallbacks = sDummyCallbacks;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ECAPIEventListEvent event) {
        // After an error, only errorCode 400 starts another request; the database is reloaded in
        // every case, error or not.
        if (event != null && event.error != null) {
            Timber.log(Log.ERROR, event.error.errorMessage);
            if (event.error.errorCode == 400) {
                initiateRefresh();
            }
        }
        loadMessagesFromDB();
    }

    public void loadMessagesFor(Bundle extras) {
        // If either key is missing the call does nothing. A "notification_id" extra also clears
        // that notification before loading.
        if (extras.containsKey("thread") && extras.containsKey("organizationId")) {
            customer_id = extras.getInt("organizationId");
            thread = extras.getString("thread");
            if (extras.containsKey("notification_id")) {
                ECNotificationUtils.clearNotification(getActivity(), extras.getInt("notification_id"));
            }
            initiateRefresh();
            loadMessagesFromDB();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ECDBThreadMessagesLoadEvent event) {
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position,
                                long id) {
        super.onListItemClick(listView, view, position, id);
        // The position indexes mMessages directly because the adapter is built over that same list
        // in the same order.
        mCallbacks.onItemSelected((ECEventData) mMessages.get(position));
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mDateUpdateTimer != null) {
            mDateUpdateTimer.cancel();
            mDateUpdateTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first run has zero delay, then one every 30000 ms on the Timer's own thread;
        // updateTimer moves the work to the main thread.
        mDateUpdateTimer = new Timer();
        mDateUpdateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateTimer();
            }
        }, 0, 30000);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is written only when a row is activated, which is the only case onViewCreated
        // checks for.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);

        if (state != null && state.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(state.getInt(STATE_ACTIVATED_POSITION));
        }

        setColorScheme(R.color.ec_c_alert_refresh_1, R.color.ec_c_alert_refresh_2,
                R.color.ec_c_alert_refresh_3,
                R.color.ec_c_alert_refresh_4);

        // The swipe gesture only starts the API request; the list itself updates when onEvent
        // reloads from the database.
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ECMessageThreadListFragment.this.initiateRefresh();
            }

        });

        mListView = getListView();
        mListView.setDivider(null);
        // With ALWAYS_SCROLL the list jumps to the bottom whenever the data changes, which keeps
        // the newest message in view.
        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        SwipeDismissListViewTouchListener touchListener =
                new SwipeDismissListViewTouchListener(
                        mListView,
                        new SwipeDismissListViewTouchListener.DismissCallbacks() {
                            @Override
                            public boolean canDismiss(int position) {
                                // Every row can be swiped, but onDismiss is empty, so no row is
                                // removed from mMessages.
                                return true;
                            }

                            @Override
                            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                            }
                        });
        mListView.setOnTouchListener(touchListener);
        // Setting this scroll listener is required to ensure that during
        // ListView scrolling,
        // we don't look for swipes.
        mListView.setOnScrollListener(touchListener.makeScrollListener());
    }

    public void updateTimer() {
        // Timer tasks run off the main thread, and row views may only be touched on the main
        // looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListView != null) {
                    // Only the row views currently on screen are visited (indices 0 to childCount
                    // − 1); each one's tag is the MessageHolder that updates its date text.
                    int last = getListView().getChildCount() - 1;
                    for (int i = 0; i <= last; i++) {
                        View child = mListView.getChildAt(i);
                        if (child != null) {
                            final ECMessageListAdapter.MessageHolder holder =
                                    (ECMessageListAdapter.MessageHolder) child.getTag();
                            if (holder != null) {
                                holder.updateDate();
                            }
                        }
                    }
                }
            }
        });
    }
}
