package com.google.firebase.appindexing;

/** Stand-in for Firebase App Indexing (not served): a user action, here a named view of a URL. */
public class Action {
    public final String name;
    public final String url;

    public Action(String name, String url) {
        this.name = name;
        this.url = url;
    }

    @Override
    public String toString() {
        return name + " <" + url + ">";
    }
}
