package com.jalsafen.plentycore.upload;

import java.io.IOException;

import retrofit2.Response;

/**
 * Runs one upload call and treats any answer other than a 2xx as a failure.
 */
public final class TrackingUploader {

    public interface UploadTask<T> {
        Response<T> execute() throws Exception;
    }

    private TrackingUploader() {
    }

    public static <T> Response<T> upload(UploadTask<T> task) throws Exception {
        Response<T> response = task.execute();
        if (!response.isSuccessful()) {
            throw new IOException("Upload failed with HTTP " + response.code());
        }
        return response;
    }
}
