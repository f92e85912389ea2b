/*
 * Lists a team's scorers as two-cell rows through RowAdapter, and a tapped row opens that player's
 * screen.
 */
package com.tallarix.livefootballresults;

import android.content.Context;

import java.util.List;

/**
 * A team's scorers: name and goals. A tap opens the player's screen.
 */
public class TeamScorersAdapter extends RowAdapter<TeamScorer> {

    public TeamScorersAdapter(Context context, List<TeamScorer> scorers) {
        super(context, scorers, new float[]{4, 1});
    }

    @Override
    String[] cells(TeamScorer scorer) {
        return new String[]{scorer.name, scorer.goals};
    }

    @Override
    void open(TeamScorer scorer) {
        // The scorer's own team ID is passed on, which the team screen test sees in the started
        // intent as "team_1".
        ScorersAdapter.openPlayer(getContext(), scorer.playerID, scorer.name, scorer.teamID, scorer.teamName);
    }
}
