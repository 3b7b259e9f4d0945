/*
 * Stand-in (stubs/, see README): the result type that GeoFire 2.3.1 expects from
 * DatabaseReference.setValue(Object, Object). Nothing reads it.
 */
package com.google.firebase.tasks;

public class Task<T> {
}
