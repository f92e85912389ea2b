/*
 * Turns the league table array sent by the server into TableTeam rows: fromJSON walks the array in
 * order and builds one row per element through the constructor, which copies every field as a
 * string, with numbers included.
 */
package com.tallarix.livefootballresults;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One team's row of the league table, built from a server JSON object.
 */
public class TableTeam {

    public String position;
    public String teamID;
    public String teamName;
    public String group;
    public String played;
    public String won;
    public String drawn;
    public String lost;
    public String goalDifference;
    public String points;

    public TableTeam(JSONObject object) throws JSONException {
        this.position = object.getString("position");
        this.teamID = object.getString("team_id");
        this.teamName = object.getString("team_name");
        // The group is optional, so optString gives an empty string when the key is absent; every
        // other key is required, and a missing one makes getString throw JSONException.
        this.group = object.optString("group");
        this.played = object.getString("played");
        this.won = object.getString("won");
        this.drawn = object.getString("drawn");
        this.lost = object.getString("lost");
        this.goalDifference = object.getString("goal_diff");
        this.points = object.getString("points");
    }

    // Entries that are not team objects are skipped. The list keeps input order.
    public static ArrayList<TableTeam> fromJSON(JSONArray jsonObjects) {
        ArrayList<TableTeam> teams = new ArrayList<TableTeam>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                // An object that lacks a required key also throws here, so it is dropped as well
                // and the loop goes on with the next element; an empty array gives an empty list.
                teams.add(new TableTeam(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return teams;
    }
}
