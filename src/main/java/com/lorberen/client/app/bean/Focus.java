/*
 * Plain holder for a focus item on a user or topic: the target id, three text fields and the
 * follow relation in both directions.
 */
package com.lorberen.client.app.bean;

public class Focus {

    public long targetId;
    public Type type;
    public String text1;
    public String text2;
    public String text3;
    public boolean focusingMe;
    public boolean focusedByMe;

    public enum Type {
        USER, TOPIC
    }

}
