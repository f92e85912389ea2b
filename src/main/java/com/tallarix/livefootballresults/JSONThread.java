/*
 * Runs on a worker thread. It downloads each request entry's URL in order and parses it as a JSON
 * array, saving kit links and images for the league table, then posts a single runnable to the
 * main thread. There handOn stores each array in Common's shared fields by its tag and passes it
 * to the matching page if that page already has a view. Last, it tells the hosting activity that
 * the answer came and that loading should end. Each request map needs the keys "url" and
 * "fragmentTag".
 */
package com.tallarix.livefootballresults;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads each requested "url" off the main thread, then on the main thread hands every array to
 * where its "fragmentTag" is read and ends the screen's loading. A link that fails is left out.
 */
public class JSONThread implements Runnable {

    private final FragmentActivity activity;
    private final List<Map<String, String>> request;

    public JSONThread(FragmentActivity activity, List<Map<String, String>> request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void run() {
        // LinkedHashMap keeps request order for handOn; if a tag appears twice, only the later
        // array is kept.
        final Map<String, JSONArray> loaded = new LinkedHashMap<String, JSONArray>();
        for (Map<String, String> element : request) {
            try {
                JSONArray data = new JSONArray(new String(Common.download(element.get("url")), "UTF-8"));
                if (StartActivity.TABLE_TAG.equals(element.get("fragmentTag"))) {
                    // saveKits downloads images, so it must stay on this worker thread.
                    saveKits(data);
                }
                loaded.put(element.get("fragmentTag"), data);
            } catch (IOException | JSONException e) {
                Log.e("JSONThread", "Loading " + element.get("url") + " failed", e);
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity may have closed during the downloads; in that case nothing is
                // stored or drawn.
                if (!activity.isDestroyed()) {
                    handOn(loaded);
                }
            }
        });
    }

    private void handOn(Map<String, JSONArray> loaded) {
        for (Map.Entry<String, JSONArray> entry : loaded.entrySet()) {
            JSONArray data = entry.getValue();
            // A tag that matches no case skips the switch and only reaches the fragment lookup
            // below.
            switch (entry.getKey()) {
                case "player":
                    ((PlayerActivity) activity).setupTableWithJSONData(data);
                    break;
                case "Matches_ALL":
                    Common.teamMatchesAllJSONArray = data;
                    break;
                case "Matches_HOME":
                    Common.teamMatchesHomeJSONArray = data;
                    break;
                case "Matches_AWAY":
                    Common.teamMatchesAwayJSONArray = data;
                    break;
                case "Scorers_TEAM":
                    Common.teamScorersJSONArray = data;
                    break;
                case StartActivity.TABLE_TAG:
                    Common.tableJSONArray = data;
                    break;
                case StartActivity.SCORERS_TAG:
                    Common.scorersJSONArray = data;
                    break;
            }
            // A page that has its view draws the array now; the others draw it when they start.
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(entry.getKey());
            if (fragment instanceof JSONFragment && fragment.getView() != null) {
                ((JSONFragment) fragment).setupTableWithJSONData(data);
            }
        }
        // Runs even when every link failed, so the dialog and spinners always end, and Common
        // keeps its earlier arrays for the failed tags.
        if (activity instanceof TeamActivity) {
            TeamActivity teamActivity = (TeamActivity) activity;
            teamActivity.populateFragmentsWithLoadedData();
            teamActivity.setReceivedServerResponse(true);
            teamActivity.endRefreshing();
        } else if (activity instanceof PlayerActivity) {
            ((PlayerActivity) activity).setReceivedServerResponse(true);
            ((PlayerActivity) activity).endRefreshing();
        } else if (activity instanceof StartActivity) {
            ((StartActivity) activity).setReceivedServerResponse(true);
            ((StartActivity) activity).endRefreshing();
        }
    }

    /**
     * Keeps each team's kit link where the team and player screens look for it, "kit<id>_h" in
     * the league's preferences, and saves the image for LoadImage. Group tables hold arrays.
     */
    private void saveKits(JSONArray teams) {
        // The file name includes Common.league, so each league keeps its own kit links.
        SharedPreferences.Editor editor = activity.getSharedPreferences("liveFootballResults" + Common.league,
                Context.MODE_PRIVATE).edit();
        for (int i = 0; i < teams.length(); i++) {
            JSONObject team = teams.optJSONObject(i);
            if (team == null) {
                // A nested array holds one group's teams; the recursive call stores them with its
                // own editor, which it applies when it ends.
                if (teams.optJSONArray(i) != null) {
                    saveKits(teams.optJSONArray(i));
                }
                continue;
            }
            String kit = team.optString("kit");
            // optString returns an empty string for a missing kit, so teams without one are
            // skipped.
            if (kit.length() == 0) {
                continue;
            }
            // Example: team_id 12 stores its link under kit12_h.
            editor.putString("kit" + team.optString("team_id") + "_h", kit);
            // A failed image download is logged, and the loop goes on to the next team.
            try {
                if (!LoadImage.isImageSavedLocally(kit, activity)) {
                    LoadImage.saveImage(kit, activity);
                }
            } catch (IOException e) {
                Log.e("JSONThread", "Saving " + kit + " failed", e);
            }
        }
        editor.apply();
    }
}
