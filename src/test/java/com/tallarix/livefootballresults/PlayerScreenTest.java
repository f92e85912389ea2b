/*
 * Follows a tapped scorer from the start screen to the player screen: the intent's extras are
 * checked, then the player's matches are loaded from the stub server and shown, and the back
 * button closes the screen.
 */
package com.tallarix.livefootballresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlayerScreenTest extends WithResultsServer {

    @Test
    public void aScorerTappedShowsHisMatchesWithHisGoals() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The first row of the scorers list is the top scorer, and tapping it only records the
        // started intent under Robolectric, which is then read back.
        StartScreenTest.waitForList(start, R.id.scorersTable).getView(0, null, null).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals("31 Rafaelson team_3 Nam Dinh", intent.getStringExtra("playerID") + " " + intent.getStringExtra("playerName")
                + " " + intent.getStringExtra("teamID") + " " + intent.getStringExtra("teamName"));

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        ListView table = player.findViewById(R.id.playerTable);
        // The matches load in the background, so the list has no adapter until they arrive.
        waitFor(() -> table.getAdapter() != null);
        assertEquals("Rafaelson", ((TextView) player.findViewById(R.id.playerNameStatusBar)).getText().toString());
        ListAdapter matches = table.getAdapter();
        // Four matches for this player in the stub data; the second row's last cell holds his
        // goals in that match.
        assertEquals(4, matches.getCount());
        PlayerMatch second = (PlayerMatch) matches.getItem(1);
        assertEquals("Hai Phong 0 - 3 Nam Dinh: 2", second.homeTeamName + " " + second.homeGoals + " - " + second.awayGoals
                + " " + second.awayTeamName + ": " + TeamScreenTest.lastCell(matches, 1));

        player.findViewById(R.id.playerBackButton).performClick();
        // Back only finishes the screen, and isFinishing confirms it.
        assertTrue(player.isFinishing());
    }
}
