/*
 * Static settings and shared state for the app: ad switches and IDs, the league, the server base
 * URL with the links derived from it, and the JSON arrays that JSONThread stores for the pages to
 * read. It also holds a blocking download used by JSONThread and LoadImage, a background click
 * report, banner visibility based on ClicksCounter, and a server-to-local time conversion.
 * getInstance rebinds the context on every call, so the instance methods use whichever context was
 * passed last.
 */
package com.tallarix.livefootballresults;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;

/**
 * App-wide settings, the results server's links and the JSON arrays that the screens share.
 */
public class Common {

    public static boolean isDebug = false;
    public static boolean proVersion = false;
    public static boolean showLogos = true;
    public static String bannerID = "banner";
    public static String interstitialID = "interstitial";
    public static String league = "vleague";

    /**
     * Kick-off times come in the server's time zone.
     */
    public static String serverTimeZone = "Asia/Ho_Chi_Minh";

    /**
     * Milliseconds between two interstitials shown by AdTimer.
     */
    public static long adTimerInterval = 60000;

    /**
     * The results server; setServerURL sets it and the links below.
     */
    public static String serverURL;
    public static String tableLink;
    public static String scorersLink;
    public static String teamMatchesLink;
    public static String playerDetailsLink;

    public static JSONArray playerJSONArray;
    public static JSONArray scorersJSONArray;
    public static JSONArray tableJSONArray;
    public static JSONArray teamMatchesAllJSONArray;
    public static JSONArray teamMatchesHomeJSONArray;
    public static JSONArray teamMatchesAwayJSONArray;
    public static JSONArray teamScorersJSONArray;

    static {
        // Runs when the class is first loaded, so the links are never null before a caller sets a
        // server.
        setServerURL("http://127.0.0.1:8080/");
    }

    private static Common instance;
    private Context context;

    public static Common getInstance(Context context) {
        if (instance == null) {
            instance = new Common();
        }
        // The context is replaced on every call, not only when the instance is created.
        instance.context = context;
        return instance;
    }

    /**
     * The links end so that an id can be appended; the scorers link alone gives the league's.
     */
    public static void setServerURL(String url) {
        serverURL = url;
        tableLink = url + "table";
        scorersLink = url + "scorers/";
        teamMatchesLink = url + "matches/";
        playerDetailsLink = url + "player/";
    }

    /**
     * Reads what the link answers; call it off the main thread.
     */
    public static byte[] download(String link) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, so the loop copies chunks of up to 4096 bytes
            // until the stream ends.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reports an ad click to the server: 1 for the banner, 2 for an interstitial.
     */
    public void sendClickToServer(final int type) {
        // Each report gets a new thread because download blocks; a failure is only logged and
        // never retried.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(serverURL + "click/" + type);
                } catch (IOException e) {
                    Log.e("Ads", "Click report failed", e);
                }
            }
        }).start();
    }

    /**
     * No banner in the pro version, without a banner ID, or while banner clicks are abusive.
     */
    public void setupBannerVisibility(LinearLayout bannerLayout) {
        // isBannerBlocked reads preferences through the context set by the last getInstance call.
        boolean show = !proVersion && bannerID != null && bannerID.length() > 0
                && !ClicksCounter.getSharedInstance().isBannerBlocked(context);
        bannerLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in the server's time zone to the same in the phone's; a date that
     * does not parse comes back as it was.
     */
    public static String localHourFromDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(serverTimeZone));
        try {
            Date serverDate = format.parse(date);
            // The parsed instant is formatted again with the same pattern in the device's zone.
            // Example: a 19:00:00 kick-off in the server zone (UTC+7) becomes 13:00:00 on a phone
            // at UTC+1, and the date part moves when the shift crosses midnight.
            format.setTimeZone(TimeZone.getDefault());
            return format.format(serverDate);
        } catch (ParseException e) {
            return date;
        }
    }
}
