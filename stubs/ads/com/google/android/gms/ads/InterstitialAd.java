// Stand-in for the ad SDK's interstitial, which is not served here: a plain full-screen dialog.
// Loading always succeeds; showing calls onAdOpened, a tap on the ad onAdLeftApplication and
// "Close" onAdClosed, as an ad would. See README.md, "stubs/".
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InterstitialAd {

    private final Context context;
    private AdListener adListener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * Ignored; the SDK throws from loadAd if no unit id was set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Succeeds at once, unlike the SDK, which loads asynchronously and can fail.
     */
    public void loadAd(AdRequest adRequest) {
        loaded = true;
        adListener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * A shown ad is used up; the app loads the next one.
     */
    public void show() {
        // Shows even when nothing is loaded; the SDK's show does nothing then.
        loaded = false;
        open(context, adListener);
    }

    static void open(Context context, final AdListener adListener) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(13, 71, 161));
        TextView ad = new TextView(context);
        ad.setText("Advertisement");
        ad.setTextColor(Color.WHITE);
        ad.setTextSize(32);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adListener.onAdLeftApplication();
            }
        });
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                adListener.onAdClosed();
            }
        });
        layout.addView(ad);
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
        adListener.onAdOpened();
    }
}
