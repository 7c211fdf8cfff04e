/*
 * Immutable user id and name pair, built empty, from a User, or from explicit values.
 */
package com.lorberen.client.app.bean;

import java.io.Serializable;

/** brief user info */
public class UserLite implements Serializable {
    public final long uid;
    public final String name;


    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o instanceof UserLite) {
            UserLite user = (UserLite) o;
            if (uid == user.uid && name.equals(user.name)) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    public UserLite() {
        uid = 0;
        name = "";
    }

    /**
     * Copies only uid and name from the given User.
     */
    public UserLite(User user) {
        this.uid = user.uid;
        this.name = user.name;
    }

    public UserLite(long uid, String name) {
        this.uid = uid;
        this.name = name;
    }
}
