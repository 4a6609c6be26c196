/*
 * Callback that receives each temperature value after RealTimeData has saved it.
 */
package com.fenrenex.service;

public interface TemInterface {
    void reportTemperature(float tem);
}
