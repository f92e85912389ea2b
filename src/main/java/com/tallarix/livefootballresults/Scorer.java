/*
 * Parses the league scorers' array into Scorer objects for ScorersAdapter; playerID, teamID and
 * teamName feed the player screen that a tap opens.
 */
package com.tallarix.livefootballresults;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the league's scorers, built from a server JSON object.
 */
public class Scorer {

    public String playerID;
    public String name;
    public String teamID;
    public String teamName;
    public String goals;

    /**
     * getString throws when a key is missing, and fromJSON then drops that entry.
     */
    public Scorer(JSONObject object) throws JSONException {
        this.playerID = object.getString("player_id");
        this.name = object.getString("name");
        this.teamID = object.getString("team_id");
        this.teamName = object.getString("team_name");
        // Goals stay as the server's text, so any ordering is the order the server sent.
        this.goals = object.getString("goals");
    }

    // Entries that are not scorer objects are skipped. The list keeps input order.
    public static ArrayList<Scorer> fromJSON(JSONArray jsonObjects) {
        ArrayList<Scorer> scorers = new ArrayList<Scorer>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                scorers.add(new Scorer(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return scorers;
    }
}
