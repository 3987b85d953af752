/*
 * A handle whose cancel stops a pending operation from reporting back; requestMatch returns one.
 */
package com.quavator.networksnes;

public interface Cancelable {
    void cancel();
}
