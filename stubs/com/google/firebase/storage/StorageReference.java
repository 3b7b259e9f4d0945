/*
 * Stand-in (stubs/, see README) for Firebase Storage: a file on this machine. Its download URL is
 * the file's Uri.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {

    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String name) {
        return new StorageReference(new File(file, name));
    }

    /**
     * Unlike Firebase Storage, the bytes are written before this returns, so the task is already
     * complete.
     */
    public UploadTask putBytes(byte[] bytes) {
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    public Task<Uri> getDownloadUrl() {
        if (!file.isFile()) {
            // A missing object fails here with FileNotFoundException, where Firebase Storage fails
            // with a StorageException.
            return Tasks.forException(new FileNotFoundException("No object at " + file));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }
}
