// Stand-in for Firebase Realtime Database (com.google.firebase.database), which no registry
// serves: receives the result of a read, on the main looper.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
