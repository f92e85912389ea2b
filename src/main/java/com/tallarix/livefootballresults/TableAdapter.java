/*
 * Shows each TableTeam as eight cells. A tap starts TeamActivity with the team's id and name as
 * extras.
 */
package com.tallarix.livefootballresults;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * League table rows; the fixed header of table_fragment_layout names the cells. A tap opens the
 * team's screen.
 */
public class TableAdapter extends RowAdapter<TableTeam> {

    public TableAdapter(Context context, List<TableTeam> teams) {
        // The team name gets four parts in twelve, and every other column gets one.
        super(context, teams, new float[]{1, 4, 1, 1, 1, 1, 1, 1});
    }

    @Override
    String[] cells(TableTeam team) {
        return new String[]{team.position, team.teamName, team.played, team.won, team.drawn, team.lost,
                team.goalDifference, team.points};
    }

    @Override
    void open(TableTeam team) {
        Intent intent = new Intent(getContext(), TeamActivity.class);
        // The id is passed exactly as the table gives it, unlike ScorersAdapter.openPlayer, which
        // adds a team_ prefix.
        intent.putExtra("teamID", team.teamID);
        intent.putExtra("teamName", team.teamName);
        getContext().startActivity(intent);
    }
}
