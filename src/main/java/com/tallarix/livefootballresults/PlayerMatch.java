/*
 * Parses a player's match entries from the server into objects that PlayerAdapter shows. Every
 * field stays a string as the server sent it, except that the date is shown in the phone's time
 * zone.
 */
package com.tallarix.livefootballresults;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of a player's matches with his goals in it, built from a server JSON object to which
 * PlayerActivity added his "teamName".
 */
public class PlayerMatch {

    public String matchDate;
    public String homeTeamName;
    public String awayTeamName;
    public String homeGoals;
    public String awayGoals;
    public String goals;
    public String teamName;

    public PlayerMatch(JSONObject object) throws JSONException {
        // Only the part before the space is kept after conversion, so a late kick-off can fall on
        // a different day locally.
        this.matchDate = Common.localHourFromDate(object.getString("date")).split(" ")[0];
        this.homeTeamName = object.getString("hteam_name");
        this.awayTeamName = object.getString("ateam_name");
        this.homeGoals = object.getString("hteam_goals");
        this.awayGoals = object.getString("ateam_goals");
        this.goals = object.getString("goals");
        // optString returns an empty string when teamName is absent, so unlike the other keys it
        // never causes the entry to be dropped.
        this.teamName = object.optString("teamName");
    }

    // Entries that are not match objects are skipped. The list keeps input order.
    public static ArrayList<PlayerMatch> fromJSON(JSONArray jsonObjects) {
        ArrayList<PlayerMatch> matches = new ArrayList<PlayerMatch>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                matches.add(new PlayerMatch(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return matches;
    }
}
