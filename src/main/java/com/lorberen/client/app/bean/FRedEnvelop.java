/*
 * Plain holder for a red envelope's id, message, flags and vote count.
 */
package com.lorberen.client.app.bean;

public class FRedEnvelop {
    public long lmid;
    public boolean locked, opened, up, expired;
    public String message;
    public int countUp;

}
