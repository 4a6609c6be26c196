/*
 * Abstract hook through which a list adapter reports the tapped item.
 */
package com.dravibex.dial;

public abstract class AdapterCallback  {
    abstract void selectedItem(Object index);
}
