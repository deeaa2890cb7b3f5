// Stand-in for Firebase Realtime Database (com.google.firebase.database.DatabaseError); the in-process
// database never cancels a listener, so no error is ever made.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
