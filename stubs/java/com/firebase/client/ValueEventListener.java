// Stand-in for the Firebase client.
package com.firebase.client;

public interface ValueEventListener
{
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(FirebaseError firebaseError);
}
