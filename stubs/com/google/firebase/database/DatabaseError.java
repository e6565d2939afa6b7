// Stand-in for Firebase Realtime Database (not served here). This tree never cancels a listener,
// so no DatabaseError is ever made; the listeners name the type.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
