/*
 * Checks the start screen against the stub results server: the table and scorers lists, a reload
 * by pulling down after the data changes, the loading dialog's delay with a failing server, and
 * the world cup group tables built from the server's group layout.
 */
package com.tallarix.livefootballresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import results.ResultsServer;

public class StartScreenTest extends WithResultsServer {

    static ListAdapter waitForList(StartActivity activity, int id) throws InterruptedException {
        // Until the view is inflated it may be absent, so a null is checked before the adapter.
        waitFor(() -> activity.findViewById(id) != null && ((ListView) activity.findViewById(id)).getAdapter() != null);
        return ((ListView) activity.findViewById(id)).getAdapter();
    }

    @Test
    public void tableAndScorersShowAndPullingReloads() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ListAdapter table = waitForList(activity, R.id.tableTable);
        List<String> order = new ArrayList<>();
        for (int i = 0; i < table.getCount(); i++) {
            order.add(((TableTeam) table.getItem(i)).teamName);
        }
        // Nam Dinh is over Thanh Hoa on goal difference.
        assertEquals(List.of("Ha Noi", "Nam Dinh", "Thanh Hoa", "Hai Phong", "Da Nang", "Binh Dinh"), order);
        TableTeam first = (TableTeam) table.getItem(0);
        assertEquals("3 2 1 0 2 7", String.join(" ", first.played, first.won, first.drawn, first.lost, first.goalDifference, first.points));
        Scorer topScorer = (Scorer) waitForList(activity, R.id.scorersTable).getItem(0);
        assertEquals("Rafaelson Nam Dinh 4", topScorer.name + " " + topScorer.teamName + " " + topScorer.goals);

        // Binh Dinh now wins its 0-0 draw with Da Nang, then the table is pulled down.
        Files.writeString(data.toPath(), Files.readString(data.toPath()).replace("\"goals\": []", "\"goals\": [51]"));
        SwipeRefreshLayout swipe = activity.findViewById(R.id.pull_to_refresh_table);
        // The private listener is taken by reflection because no drag gesture is replayed; turning
        // refreshing on first matches what a pull does.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The spinner turns off once the reload has ended, so that marks when the data is new.
        waitFor(() -> !swipe.isRefreshing());
        // This reads the adapter taken before the pull, so the reload must have refreshed that
        // same adapter, and Binh Dinh's 3 points put it fourth.
        TableTeam fourth = (TableTeam) table.getItem(3);
        assertEquals("Binh Dinh 3", fourth.teamName + " " + fourth.points);
    }

    @Test
    public void loadingShowsAfter500msAndAFailedLoadStillEndsIt() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, read back below to build the URL.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler holds every request on the server's thread until the latch opens, then
        // answers 500 with no body, so the load fails only when the test allows it.
        slow.createContext("/", exchange -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        slow.start();
        Common.setServerURL("http://127.0.0.1:" + slow.getAddress().getPort() + "/");
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The request is still held at 400 ms of main-thread time, so no loading dialog has shown
        // yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(ShadowDialog.getLatestDialog());
        // At 600 ms, just past 500, the loading dialog shows and the table is hidden under it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.tableTable).getVisibility());

        answer.countDown();
        // After the failed answer, the dialog still hides and the table becomes visible again, but
        // it has no adapter because nothing was loaded.
        waitFor(() -> !loading.isShowing());
        slow.stop(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tableTable).getVisibility());
        assertNull(((ListView) activity.findViewById(R.id.tableTable)).getAdapter());
    }

    @Test
    public void worldCupTablesShowEachGroupsNameOverItsTeams() throws Exception {
        // The true flag makes the server answer with group tables; its table answer is an array
        // with one array per group.
        ResultsServer groups = new ResultsServer(data, true);
        JSONArray table = new JSONArray(new String(Common.download(groups.url() + "table"), "UTF-8"));
        groups.stop();
        List<JSONArray> items = new ArrayList<>();
        for (int i = 0; i < table.length(); i++) {
            items.add(table.getJSONArray(i));
        }
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        TableAdapterWithHeader adapter = new TableAdapterWithHeader(activity, items);
        // Two groups give two items, and each item's view is a vertical layout holding the group's
        // header.
        assertEquals(2, adapter.getCount());
        LinearLayout groupB = (LinearLayout) adapter.getView(1, null, null);
        assertEquals("Group B", ((TextView) groupB.getChildAt(0)).getText().toString());
        // Group B's view is its name plus three team rows, and each row's first two cells are the
        // position and the team name.
        assertEquals(4, groupB.getChildCount());
        LinearLayout firstRow = (LinearLayout) groupB.getChildAt(1);
        assertEquals("1", ((TextView) firstRow.getChildAt(0)).getText().toString());
        assertEquals("Thanh Hoa", ((TextView) firstRow.getChildAt(1)).getText().toString());
        firstRow.performClick();
        // Tapping a team row starts that team's screen with its ID, here 4 for Thanh Hoa.
        assertEquals("4", shadowOf(activity).getNextStartedActivity().getStringExtra("teamID"));
    }
}
