/*
 * Turns each PlayerMatch into five cells through RowAdapter; a tap on a row opens nothing.
 */
package com.tallarix.livefootballresults;

import android.content.Context;

import java.util.List;

/**
 * A player's matches: date, the two teams and the score, and his goals in it.
 */
public class PlayerAdapter extends RowAdapter<PlayerMatch> {

    public PlayerAdapter(Context context, List<PlayerMatch> matches) {
        // The weights give the two teams and the date most of the width and the player's goals the
        // least.
        super(context, matches, new float[]{3, 4, 2, 4, 1});
    }

    @Override
    String[] cells(PlayerMatch match) {
        return new String[]{match.matchDate, match.homeTeamName, match.homeGoals + " - " + match.awayGoals,
                match.awayTeamName, match.goals};
    }
}
