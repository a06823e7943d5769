/*
 * Stand-in for Google Mobile Ads (not served here). Called members only.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
