/*
 * A callback with one method that receives one value of type T.
 */
package com.quavator.networksnes;

public interface Callback<T> {
    void invoke(T value);
}
