/*
 * Holds no data; HttpNewUtil passes null wherever a Header array is expected.
 */
package com.zalterix.sdk.http.asynchttp;

@Deprecated
public class Header {
}
