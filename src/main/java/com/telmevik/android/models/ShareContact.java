package com.telmevik.android.models;

/**
 * One address offered on the share screen; id is the contact id and its data row id, e.g. "12_40".
 */
public class ShareContact {

    private String id;
    private String name;
    private String email;

    public ShareContact(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getEmail() {
        return this.email;
    }
}
