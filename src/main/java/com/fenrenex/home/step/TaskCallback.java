/*
 * Abstract callback that receives a list of results in finish.
 */
package com.fenrenex.home.step;

import java.util.List;

public abstract class TaskCallback {
    public abstract void finish(List<Object> list);
}
