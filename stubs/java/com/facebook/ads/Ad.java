// Stand-in for the Facebook Audience Network library: marker interface for any ad.
package com.facebook.ads;

public interface Ad {
}
