package com.lorberen.client.app.bean;

/**
 * A plain holder. amount is a float and num an int, both 0 until set.
 */
public class PubRedEnvelope {
    public String pwd;
    public String type;
    public float amount;
    public int num;
}
