// Stand-in for the Facebook Audience Network library: banner view that never fills and stays empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView extends LinearLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
        // Never fills: no request is made and nothing is shown.
    }
}
