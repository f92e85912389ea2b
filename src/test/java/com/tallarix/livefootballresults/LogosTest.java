/*
 * Checks team logos against the stub server: loading the table saves each kit's link in the
 * league's preferences and its image on the device, and the team and player screens then show that
 * saved image.
 */
package com.tallarix.livefootballresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LogosTest extends WithResultsServer {

    @Test
    public void kitsSavedWithTheTableShowOnTheTeamAndPlayerScreens() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        StartScreenTest.waitForList(start, R.id.tableTable);
        // The preferences file is named after Common.league, and the link is kept under "kit" plus
        // the team ID plus "_h".
        String kit = start.getSharedPreferences("liveFootballResults" + Common.league, 0).getString("kit1_h", "");
        assertEquals(server.url() + "kit/1.png", kit);
        assertTrue(LoadImage.isImageSavedLocally(kit, start));

        TeamActivity team = Robolectric.buildActivity(TeamActivity.class,
                new Intent().putExtra("teamID", "1").putExtra("teamName", "Ha Noi")).setup().get();
        ImageView teamLogo = team.findViewById(R.id.teamLogo);
        assertEquals(View.VISIBLE, teamLogo.getVisibility());
        assertNotNull(teamLogo.getDrawable());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra("playerID", "11").putExtra("teamID", "team_1")).setup().get();
        assertNotNull(((ImageView) player.findViewById(R.id.playerTeamLogo)).getDrawable());

        // A link whose image was never saved hides the logo.
        start.getSharedPreferences("liveFootballResults" + Common.league, 0).edit().putString("kit2_h", kit + "?unsaved").commit();
        team = Robolectric.buildActivity(TeamActivity.class, new Intent().putExtra("teamID", "2")).setup().get();
        assertEquals(View.INVISIBLE, team.findViewById(R.id.teamLogo).getVisibility());
    }
}
