/*
 * Checks the team screen against the stub server: a tapped table row opens it with the team's
 * matches, which the home, away and all tabs filter, and with its scorers, whose rows open the
 * player screen; a second test checks kick-off times moved into the phone's time zone.
 */
package com.tallarix.livefootballresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TeamScreenTest extends WithResultsServer {

    /**
     * Builds the row with no view to reuse and returns its last cell's text, which for match rows
     * is the W, D or L result.
     */
    static String lastCell(ListAdapter adapter, int position) {
        ViewGroup row = (ViewGroup) adapter.getView(position, null, null);
        return ((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void aTeamTappedInTheTableShowsItsMatchesHomeAwayAndScorers() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        StartScreenTest.waitForList(start, R.id.tableTable).getView(0, null, null).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals("1 Ha Noi", intent.getStringExtra("teamID") + " " + intent.getStringExtra("teamName"));

        ActivityController<TeamActivity> screen = Robolectric.buildActivity(TeamActivity.class, intent).setup();
        TeamActivity team = screen.get();
        // Matches and team scorers load separately, so the wait lasts until both have arrived.
        waitFor(() -> Common.teamScorersJSONArray != null && team.findViewById(R.id.teamMatchesTable) != null
                && ((ListView) team.findViewById(R.id.teamMatchesTable)).getAdapter() != null);
        assertEquals("Ha Noi", ((TextView) team.findViewById(R.id.teamName)).getText().toString());
        ListAdapter matches = ((ListView) team.findViewById(R.id.teamMatchesTable)).getAdapter();
        assertEquals(3, matches.getCount());
        TeamMatch first = (TeamMatch) matches.getItem(0);
        // WithResultsServer sets the default time zone to UTC, so the hour shown here does not
        // depend on the machine.
        assertEquals("2026-03-01 11:00 2 1", first.matchDate + " " + first.matchHour + " " + first.homeGoals + " " + first.awayGoals);
        assertEquals("W", lastCell(matches, 0));
        assertEquals("D", lastCell(matches, 1));

        TabLayout homeAwayAll = team.findViewById(R.id.home_away_all_Layout);
        // Tab 1 keeps only home matches, two of them; the same adapter is filtered in place, so
        // the reference taken above sees the change.
        homeAwayAll.getTabAt(1).select();
        assertEquals(2, matches.getCount());
        homeAwayAll.getTabAt(2).select();
        assertEquals("Da Nang", ((TeamMatch) matches.getItem(0)).homeTeamName);
        // Leaving and coming back keeps the away tab's filter, which leaves one match.
        screen.pause().stop().restart().resume();
        assertEquals(1, matches.getCount());

        ListAdapter scorers = ((ListView) team.findViewById(R.id.scorersTableTeam)).getAdapter();
        assertEquals("Van Quyet 3", ((TeamScorer) scorers.getItem(0)).name + " " + lastCell(scorers, 0));
        scorers.getView(0, null, null).performClick();
        // The tapped scorer opens the player screen with the scorer's teamID as the server sent
        // it.
        assertEquals("team_1", shadowOf(team).getNextStartedActivity().getStringExtra("teamID"));

        team.findViewById(R.id.teamBackButton).performClick();
        assertTrue(team.isFinishing());
    }

    @Test
    public void kickOffTimesShowInThePhonesTimeZone() {
        TimeZone phone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            // The asserted values put the source times at UTC+7: 02:00 on March 1 is then 19:00
            // UTC on February 28, which is 14:00 in New York at UTC-5.
            assertEquals("2026-02-28 14:00:00", Common.localHourFromDate("2026-03-01 02:00:00"));
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            // 18:00 at UTC+7 is 11:00 UTC, which is 20:00 in Tokyo at UTC+9.
            assertEquals("2026-03-01 20:00:00", Common.localHourFromDate("2026-03-01 18:00:00"));
        } finally {
            // The finally block restores the zone even when an assertion fails, so later tests are
            // not affected.
            TimeZone.setDefault(phone);
        }
    }
}
