/*
 * Stand-in (stubs/, see README) for Firebase Realtime Database: names the type that
 * DataSnapshot.getValue(GenericTypeIndicator) returns. GeoFire reads its locations through it.
 */
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
