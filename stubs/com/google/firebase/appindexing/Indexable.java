package com.google.firebase.appindexing;

/** Stand-in for Firebase App Indexing (not served): one indexed page, its name and URL. */
public class Indexable {
    public final String name;
    public final String url;

    public Indexable(String name, String url) {
        this.name = name;
        this.url = url;
    }

    @Override
    public String toString() {
        return name + " <" + url + ">";
    }
}
