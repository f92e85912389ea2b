/*
 * Holds one match row for a team page, built from a server JSON object whose fields are all read
 * as strings. The constructor converts the server date to local time through
 * Common.localHourFromDate and splits it into a date part and an hour-and-minute part, and
 * fromJSON builds a list of these from an array.
 */
package com.tallarix.livefootballresults;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamMatch {

    public String awayTeamName;
    public String homeTeamName;
    /**
     * Logo names are "team_" followed by the team ID; for example, ID 7 gives "team_7".
     */
    public String homeTeamLogoName = null;
    public String awayTeamLogoName = null;
    public String homeGoals;
    public String awayGoals;
    public String matchDate;
    public String serverDate;
    public String matchHour;
    public String homeTeamID;
    public String awayTeamID;
    public String aTeamPoints;
    public String hTeamPoints;
	/**
	 * The team whose page lists this match, passed in by the caller rather than read from the
	 * JSON.
	 */
	public String teamID;

    // Constructor to convert JSON object into a Java class instance
    public TeamMatch(JSONObject object, String teamID) throws JSONException {
        try {
            this.homeTeamName = object.getString("hteam_name");
            this.homeTeamLogoName = "team_" + object.getString("hteam_id");
            this.awayTeamName = object.getString("ateam_name");
            this.awayTeamLogoName = "team_" + object.getString("ateam_id");
            this.homeGoals = object.getString("hteam_goals");
            this.awayGoals = object.getString("ateam_goals");

            this.serverDate = object.getString("date");


            this.serverDate = Common.localHourFromDate(this.serverDate);

            // The converted string must contain a space, and its time part must contain a colon.
            // Otherwise the indexing below throws ArrayIndexOutOfBoundsException, which is not a
            // JSONException and is not caught by fromJSON. A time part of "18:45:00" gives
            // matchHour "18:45".
            String[] dateArray = this.serverDate.split(" ");

            this.matchDate = dateArray[0];


            this.matchHour = dateArray[1].split(":")[0] + ":" + dateArray[1].split(":")[1];
            this.homeTeamID = object.getString("hteam_id");
            this.awayTeamID = object.getString("ateam_id");
			this.teamID = teamID;
            this.aTeamPoints = object.getString("ateam_points");
            this.hTeamPoints = object.getString("hteam_points");

        } catch (JSONException e) {
            throw e;
        }
    }

    // Factory method to convert an array of JSON objects into a list of objects
    public static ArrayList<TeamMatch> fromJSON(JSONArray jsonObjects, String teamID) {
        // Entries that are not JSON objects, or lack a field, are skipped. The list keeps input order.
        ArrayList<TeamMatch> matches = new ArrayList<TeamMatch>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {

                matches.add(new TeamMatch(jsonObjects.getJSONObject(i), teamID));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return matches;
    }

}
