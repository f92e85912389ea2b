/*
 * Shows a team's matches as six-cell rows through RowAdapter, with the constructor's float array
 * holding one entry for each of the six cells.
 */
package com.tallarix.livefootballresults;

import android.content.Context;

import java.util.List;

/**
 * A team's matches: date, local kick-off hour, home team, score, away team and the shown team's
 * result, read from its side's points.
 */
public class TeamMatchesAdapter extends RowAdapter<TeamMatch> {

    public TeamMatchesAdapter(Context context, List<TeamMatch> matches) {
        super(context, matches, new float[]{3, 2, 4, 2, 4, 1});
    }

    @Override
    String[] cells(TeamMatch match) {
        // Points are read from the shown team's side: if the home ID equals match.teamID, the home
        // points count, so a home win with hTeamPoints "3" shows W.
        String points = match.homeTeamID.equals(match.teamID) ? match.hTeamPoints : match.aTeamPoints;
        // "3" gives W, "1" gives D and "0" gives L; any other value, null included, leaves the
        // cell empty.
        String result = "3".equals(points) ? "W" : "1".equals(points) ? "D" : "0".equals(points) ? "L" : "";
        return new String[]{match.matchDate, match.matchHour, match.homeTeamName,
                match.homeGoals + " - " + match.awayGoals, match.awayTeamName, result};
    }
}
