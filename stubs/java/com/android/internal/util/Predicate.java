// Stand-in for the hidden platform interface com.android.internal.util.Predicate (absent from
// android-all), not the platform's own.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
