/*
 * Contract for recording statistics events, optionally with one attribute pair, device data or an
 * integer value.
 */
package com.lorberen.client.app.util;

import com.lorberen.client.app.bean.Enum.StatEvent;

public interface IStat {

    void record(StatEvent event, String attr, String attrValue);

    void record(StatEvent event);

    void recordWithDevice(StatEvent event);

    void recordMe(StatEvent event, int value);
}
