/*
 * Shows each Scorer as name, team and goals. A tap starts PlayerActivity with the player and the
 * team passed as intent extras.
 */
package com.tallarix.livefootballresults;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * League scorers: name, team and goals. A tap opens the player's screen.
 */
public class ScorersAdapter extends RowAdapter<Scorer> {

    public ScorersAdapter(Context context, List<Scorer> scorers) {
        // Name and team share most of the width, and goals get one ninth.
        super(context, scorers, new float[]{4, 4, 1});
    }

    @Override
    String[] cells(Scorer scorer) {
        return new String[]{scorer.name, scorer.teamName, scorer.goals};
    }

    @Override
    void open(Scorer scorer) {
        openPlayer(getContext(), scorer.playerID, scorer.name, scorer.teamID, scorer.teamName);
    }

    /**
     * PlayerActivity reads the team as "team_<id>".
     */
    static void openPlayer(Context context, String playerID, String playerName, String teamID, String teamName) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("playerID", playerID);
        intent.putExtra("playerName", playerName);
        // The prefix is added here, so callers pass the bare team id. Example: id 12 is sent as
        // team_12.
        intent.putExtra("teamID", "team_" + teamID);
        intent.putExtra("teamName", teamName);
        context.startActivity(intent);
    }
}
