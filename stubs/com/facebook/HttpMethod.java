/* Stand-in for Facebook's HttpMethod: the verbs the app uses against the local graph. */
package com.facebook;

public enum HttpMethod {
    GET,
    DELETE
}
