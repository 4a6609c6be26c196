/*
 * Abstract callback with three package-private hooks that subclasses implement.
 */
package com.fenrenex.my;

public abstract class PasswordCallback {
    abstract void inputFinish();
    abstract void forgetPwd();
    abstract void inputCancel();
}
