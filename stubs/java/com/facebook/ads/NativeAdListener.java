// Stand-in for the Facebook Audience Network library: callbacks for native ad events.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
