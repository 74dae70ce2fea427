/*
 * Stand-in for Google Mobile Ads' AdView, which no registry here serves: no ads are fetched.
 * The banner takes its place as a plain labelled bar of its AdSize's height.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setTextColor(Color.rgb(33, 33, 33));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = adSize.getHeightInPixels(getContext());
        setLayoutParams(params);
    }

    public void loadAd(AdRequest request) {
        setText("Ad " + adSize.getWidth() + "x" + adSize.getHeight() + " (" + adUnitId + ")");
    }
}
