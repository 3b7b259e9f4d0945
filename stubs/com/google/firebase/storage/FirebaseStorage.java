/*
 * Stand-in (stubs/, see README) for Firebase Storage: the bytes are kept as files on this machine,
 * under firebase-storage in the temporary directory.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("java.io.tmpdir"), "firebase-storage"));
    }
}
