/* Stand-in for Firebase's DatabaseError (stubs/): the in-memory server never cancels a listener. */
package com.google.firebase.database;

public class DatabaseError {
}
