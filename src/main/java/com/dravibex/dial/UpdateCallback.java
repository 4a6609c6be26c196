/*
 * Receives dial transfer progress and a final success flag.
 */
package com.dravibex.dial;

public abstract class UpdateCallback {
    abstract void percent(float percent);
    abstract void updateEnd(boolean success);
}
