// Stand-in for the Firebase client: reads here are never cancelled, so no error is made.
package com.firebase.client;

public class FirebaseError
{
}
