/* Stand-in for the ad network's banner (stubs/), an ad service not rebuilt here: a view that shows nothing. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * This never fails, unlike the real AdView, which throws if the size or the unit id was not
     * set first.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
