// Stand-in for Firebase Realtime Database's DatabaseError (the in-memory tree never cancels).
package com.google.firebase.database;

public class DatabaseError {
    public String getMessage() {
        return "cancelled";
    }
}
