package com.google.firebase.appindexing.builders;

/** Stand-in for Firebase App Indexing (not served): builders of indexable pages. */
public final class Indexables {
    private Indexables() {
    }

    public static DigitalDocumentBuilder digitalDocumentBuilder() {
        return new DigitalDocumentBuilder();
    }
}
