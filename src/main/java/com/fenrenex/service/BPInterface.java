/*
 * Callback through which an implementer receives a systolic and diastolic reading pair.
 */
package com.fenrenex.service;

public interface BPInterface {
    void reportBP(int systolic, int diastolic);
}
