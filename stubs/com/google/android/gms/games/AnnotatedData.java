/* Stand-in for Google Play Games' AnnotatedData: no such library is served here; a plain local
   replacement so the app's code runs. */
package com.google.android.gms.games;

import android.support.annotation.Nullable;

/**
 * Data loaded by a client; null when there is none.
 */
public class AnnotatedData<T> {

    @Nullable
    private final T mData;


    AnnotatedData(@Nullable final T data) {
        mData = data;
    }


    @Nullable
    public T get() {
        return mData;
    }
}
