package com.fenrenex.model;

import org.litepal.crud.DataSupport;

public class UserModel extends DataSupport {

    private long id;

    /** The user stored on this phone, or a new one when none is stored yet. */
    public static UserModel user() {
        // findFirst gives null on an empty table; the new user returned then is not saved by this
        // call.
        UserModel user = findFirst(UserModel.class);
        return user != null ? user : new UserModel();
    }
}
