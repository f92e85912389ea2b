/*
 * Turns a team's scorers array from the server into TeamScorer rows: fromJSON walks the array in
 * order and builds each row through the constructor, which copies the player's and team's IDs and
 * names and the goal count as strings.
 */
package com.tallarix.livefootballresults;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of a team's scorers, built from a server JSON object.
 */
public class TeamScorer {

    public String playerID;
    public String name;
    public String teamID;
    public String teamName;
    public String goals;

    /**
     * Every key is required: a missing one makes getString throw JSONException before the row
     * exists.
     */
    public TeamScorer(JSONObject object) throws JSONException {
        this.playerID = object.getString("player_id");
        this.name = object.getString("name");
        this.teamID = object.getString("team_id");
        this.teamName = object.getString("team_name");
        this.goals = object.getString("goals");
    }

    // Entries that are not scorer objects are skipped. The list keeps input order.
    public static ArrayList<TeamScorer> fromJSON(JSONArray jsonObjects) {
        ArrayList<TeamScorer> scorers = new ArrayList<TeamScorer>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                // An object missing one of the five keys throws too and is skipped, so a partial
                // entry never reaches the list.
                scorers.add(new TeamScorer(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return scorers;
    }
}
