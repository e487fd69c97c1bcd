/*
 * Drives ECMessageThreadListActivity under Robolectric against the stub HTTP server on port 8099,
 * which serves a JSON file the test rewrites. Each test opens the screen and waits for the
 * ECAPIEventListEvent posts, which this class also subscribes to. It then checks rows,
 * notifications, layout, taps, refresh, retries and swipes. The class doubles as the
 * DismissCallbacks for the swipe test, collecting dismissed positions.
 */
package com.dorrono.ecsdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.*;
import android.widget.*;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dorrono.ecsdk.api.model.ECError;
import com.dorrono.ecsdk.api.model.event.ECEventData;
import com.dorrono.ecsdk.database.ECDBLoader;
import com.dorrono.ecsdk.events.ECAPIEventListEvent;
import com.dorrono.ecsdk.stubs.ECApiServer;
import com.dorrono.ecsdk.ui.activity.*;
import com.dorrono.ecsdk.ui.fragments.ECMessageThreadListFragment;
import com.dorrono.ecsdk.ui.ui.SwipeDismissListViewTouchListener;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class ECMessageThreadListActivityTest implements SwipeDismissListViewTouchListener.DismissCallbacks {
    private final List<ECAPIEventListEvent> received = new ArrayList<>();
    private final List<Integer> dismissed = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Path events = Paths.get("target/events.json");
    private HttpServer server;
    private ActivityController<ECMessageThreadListActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Empties the table so rows stored by an earlier test cannot show up in this one.
        ECDBLoader.getInstance(app).getWritableDatabase().delete("events", null, null);
        writeEvents("");
        // The server rereads the file on every request, so later writeEvents calls change what the
        // next refresh gets.
        server = ECApiServer.start(8099, events);
        EventBus.getDefault().register(this);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        EventBus.getDefault().unregister(this);
        server.stop(0);
    }

    // Heard after the screen's own subscriber.
    @Subscribe(threadMode = ThreadMode.MAIN, priority = -1)
    public void onEvent(ECAPIEventListEvent event) {
        received.add(event);
    }

    // Org 7's "welcome" m1 to m20, listed newest first, and one message elsewhere each.
    private void writeEvents(String more) throws Exception {
        // m21 is org 7's only support message and m22 belongs to org 8; every string starts with a
        // comma, which substring(1) drops.
        String json = event(21, 7, "support", 1) + event(22, 8, "welcome", 1) + more;
        for (int id = 1; id <= 20; id++) {
            // Dates fall as ids rise: m1 is at 99 minutes and m20 at 80, so date order lists m20
            // first and m1 last.
            json += event(id, 7, "welcome", 100 - id);
        }
        Files.writeString(events, "[" + json.substring(1) + "]");
    }

    private static String event(int id, int organizationId, String thread, long minutes) {
        return String.format(",{\"id\":%d,\"organizationId\":%d,\"thread\":\"%s\",\"message\":\"m%d\",\"date\":%d}",
                id, organizationId, thread, id, minutes * 60000);
    }

    private Intent threadIntent(String thread) {
        return new Intent().putExtra("thread", thread).putExtra("organizationId", 7);
    }

    private ECMessageThreadListActivity open() {
        return open(threadIntent("welcome"));
    }

    private ECMessageThreadListActivity open(Intent intent) {
        controller = Robolectric.buildActivity(ECMessageThreadListActivity.class, intent).setup();
        // Setup starts one request, so exactly one event must arrive.
        awaitEvents(1);
        return controller.get();
    }

    private void awaitEvents(int count) {
        // Waits up to 500 rounds of about 10 ms real time, then requires exactly count events, so
        // an extra request fails the test too.
        for (int i = 0; i < 500 && received.size() < count; i++) {
            idle(10);
        }
        assertEquals(count, received.size());
    }

    private static void idle(long millis) {
        // The real sleep lets the request thread run; idleFor then advances the looper clock by a
        // second and runs due main-thread work.
        LockSupport.parkNanos(millis * 1000000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private ECMessageThreadListFragment fragment() {
        return (ECMessageThreadListFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.content_fragment);
    }

    private ListView list() {
        return fragment().getListView();
    }

    private String rows() {
        String rows = list().getCount() + ":";
        // Jumps from row 0 to row 19 and then steps by one, so 20 rows print as "20: m20 m1" and
        // 21 rows as "21: m20 m1 m23".
        for (int i = 0; i < list().getCount(); i = Math.max(19, i + 1)) {
            rows += " " + ((ECEventData) list().getItemAtPosition(i)).message;
        }
        return rows;
    }

    @Test
    public void opensThreadByExtrasWithOneRequestAndClearsItsNotification() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        manager.notify(1, new Notification.Builder(app, "ec").build());
        manager.notify(2, new Notification.Builder(app, "ec").build());
        // Only the id named in notification_id should be cancelled; id 2 stays.
        ECMessageThreadListActivity activity = open(threadIntent("welcome").putExtra("notification_id", 1));
        assertNull(shadowOf(manager).getNotification(1));
        assertNotNull(shadowOf(manager).getNotification(2));
        assertEquals("20: m20 m1", rows());
        assertEquals(activity.findViewById(R.id.chat_bar_fragment).getBottom(),
                activity.findViewById(R.id.content_fragment).getTop());
        // Row 19 visible means the list opened scrolled to its end.
        assertEquals(19, list().getLastVisiblePosition());
        // A pause with no second event shows the screen made just one request.
        idle(300);
        assertEquals(1, received.size());
    }

    @Test
    public void opensThreadByMessage() {
        ECEventData message = new ECEventData();
        message.organizationId = 7;
        message.thread = "welcome";
        // With only the message parcel, the thread comes from the message, as the chat bar's
        // arguments show.
        assertEquals("welcome", open(new Intent().putExtra("item_message", message)).getSupportFragmentManager()
                .findFragmentById(R.id.chat_bar_fragment).getArguments().getString("thread"));
        assertEquals("20: m20 m1", rows());
    }

    @Test
    public void newIntentSwitchesThreadOnlyWithBothExtras() {
        open();
        // Both extras are present, so the screen switches thread and requests again.
        controller.newIntent(threadIntent("support"));
        awaitEvents(2);
        // Lacking organizationId, this intent must leave the support thread, with its single m21,
        // on screen.
        controller.newIntent(new Intent().putExtra("thread", "welcome"));
        idle(200);
        assertEquals("1: m21", rows());
    }

    @Test
    public void recreationShowsTheThreadAgain() {
        open();
        controller.recreate();
        // Recreation brings the total to three events and shows the same rows.
        awaitEvents(3);
        assertEquals("20: m20 m1", rows());
    }

    @Test
    public void updateTimerRewritesShownDates() {
        open();
        // Child 0 is m20, dated 80 minutes.
        TextView date = list().getChildAt(0).findViewById(android.R.id.text2);
        date.setText("");
        fragment().updateTimer();
        idle(0);
        assertEquals(DateUtils.getRelativeTimeSpanString(80 * 60000), date.getText().toString());
    }

    @Test
    public void chatBarButtonScrollsToLastRow() {
        ECMessageThreadListActivity activity = open();
        // Scrolls to the top first so the button's effect can be seen.
        list().setSelection(0);
        idle(0);
        ((ViewGroup) activity.findViewById(R.id.chat_bar_fragment)).getChildAt(0).performClick();
        idle(0);
        assertEquals(19, list().getLastVisiblePosition());
    }

    private String tapLastRow(View detail) {
        // Clicks the last visible child as position 19, which is m1; the returned text is the
        // detail view's first child.
        list().performItemClick(list().getChildAt(list().getChildCount() - 1), 19, 0);
        idle(0);
        return detail == null ? null : ((TextView) ((ViewGroup) detail).getChildAt(0)).getText().toString();
    }

    @Test
    public void tapChecksRowAndOpensDetailActivity() {
        ECMessageThreadListActivity activity = open();
        // The test expects this to keep the tapped row checked.
        fragment().setActivateOnItemClick(true);
        tapLastRow(null);
        assertTrue(list().isItemChecked(19));
        // On a phone-sized screen the tap starts ECMessageDetailActivity; its intent is replayed
        // to build that activity.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        View content = Robolectric.buildActivity(ECMessageDetailActivity.class, detail).setup().get()
                .findViewById(android.R.id.content);
        assertTrue(tapLastRow(content).startsWith("m1\n"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tapOnLargeScreenShowsDetailBeside() {
        ECMessageThreadListActivity activity = open();
        // At 600dp and wider, the detail appears in the container beside the list and no activity
        // starts.
        assertTrue(tapLastRow(activity.findViewById(R.id.ecitem_detail_container)).startsWith("m1\n"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void upIsHandled() {
        assertTrue(shadowOf(open()).clickMenuItem(android.R.id.home));
    }

    private void swipeToRefresh() throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) list().getParent();
        layout.setRefreshing(true);
        // The listener is private in SwipeRefreshLayout, so reflection fires onRefresh as a real
        // pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        awaitEvents(2);
    }

    @Test
    public void swipeRefreshShowsNewMessage() throws Exception {
        open();
        // m23 at 200 minutes sorts after m1, becoming row 20.
        writeEvents(event(23, 7, "welcome", 200));
        swipeToRefresh();
        // The spinner must be stopped once the refresh event arrives.
        assertFalse(((SwipeRefreshLayout) list().getParent()).isRefreshing());
        assertEquals("21: m20 m1 m23", rows());
    }

    @Test
    public void failedRefreshKeepsRows() throws Exception {
        open();
        // With the server down the request throws, which ECAPIHelper reports as error code 0.
        server.stop(0);
        swipeToRefresh();
        assertEquals(0, received.get(1).error.errorCode);
        assertEquals("20: m20 m1", rows());
    }

    @Test
    public void error400RequestsOnceMore() throws Exception {
        open();
        writeEvents(event(23, 7, "welcome", 200));
        // The fake 400 counts as the second event; the screen answers with one new request, the
        // third, which brings in m23.
        EventBus.getDefault().post(new ECAPIEventListEvent(new ECError(400, "Bad Request")));
        awaitEvents(3);
        // Still three after a pause shows the retry happens only once.
        idle(300);
        assertEquals(3, received.size());
        assertEquals("21: m20 m1 m23", rows());
    }

    private void drag(float distance) {
        // Row 1's top plus 5 pixels puts the finger inside the second visible row.
        float y = list().getChildAt(1).getTop() + 5;
        list().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10 + distance, y, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(0, 99, MotionEvent.ACTION_UP, 10 + distance, y, 0));
        idle(0);
    }

    @Override
    public boolean canDismiss(int position) {
        return true;
    }

    @Override
    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
        // Each dismissal reports one position, so only its first entry is kept.
        dismissed.add(reverseSortedPositions[0]);
    }

    @Test
    public void longSidewaysDragReportsItsRow() {
        open();
        list().setOnTouchListener(new SwipeDismissListViewTouchListener(list(), this));
        // The test expects 80 pixels to stay under half the list's width and 240 to pass it, so
        // only the second drag is recorded.
        drag(80);
        drag(240);
        assertEquals(List.of(list().getFirstVisiblePosition() + 1), dismissed);
    }
}
