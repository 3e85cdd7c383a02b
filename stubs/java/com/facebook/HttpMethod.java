// Stand-in for the Facebook SDK 4's HttpMethod.
package com.facebook;

public enum HttpMethod {
    GET
}
