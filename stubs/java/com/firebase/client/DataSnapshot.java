// Stand-in for the Firebase client: the value read at one place of the database.
package com.firebase.client;

public class DataSnapshot
{
    private final Object value;

    DataSnapshot(Object value)
    {
        this.value = value;
    }

    public Object getValue()
    {
        return value;
    }
}
