/*
 * Callback through which an implementer receives one integer value via reportHR.
 */
package com.fenrenex.service;

public interface HRInterface {
    void reportHR(int hr);
}
