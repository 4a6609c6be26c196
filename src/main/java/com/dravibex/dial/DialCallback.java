/*
 * Abstract callback with two no-argument hooks, onFinish and onUpdateComplement.
 */
package com.dravibex.dial;

// 表盘回调
public abstract class DialCallback {
    public abstract void onFinish();
    public abstract void onUpdateComplement();
}
