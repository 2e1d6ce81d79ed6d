// Stand-in for Firebase Authentication (com.google.firebase.auth), which no registry serves:
// a signed-in user (FirebaseAuth never returns one).
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getUid();
}
