// Stand-in for com.google.firebase.database.DatabaseError of the Firebase Realtime Database SDK.
// The in-memory database never cancels a listener, so none is ever handed to the app.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
