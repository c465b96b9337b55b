/*
 * Callback that hands back a stream address result as a string.
 */
package com.evretia.livelibrary;

public interface YoutubeStreamAddressCallBackListener {
    void getStreamAddressResult(String address);
}
