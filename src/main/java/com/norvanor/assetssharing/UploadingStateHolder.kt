/*
 * Keeps one app-wide uploading flag and publishes it as an Observable that delivers on the Android
 * main thread.
 */
package com.norvanor.assetssharing

import com.norvanor.async2.TrackedObservables
import com.norvanor.util.ObservableValue
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object UploadingStateHolder {
    private val uploadingSubject = ObservableValue(false)
    private val isUploading = TrackedObservables.fromTracked { uploadingSubject.get() }
            .replay(1)
            .refCount()
            .observeOn(AndroidSchedulers.mainThread())

    @JvmStatic
    internal fun setUploading(value: Boolean) {
        uploadingSubject.setValue(value)
    }
    @JvmStatic
    fun observeUploading(): Observable<Boolean> {
        return isUploading
    }
}
