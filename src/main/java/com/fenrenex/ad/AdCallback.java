/*
 * Holds the single action, adLoaded, that runs when an ad-config request ends.
 */
package com.fenrenex.ad;

public abstract class AdCallback {

    public abstract void adLoaded();
}
