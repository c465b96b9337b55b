package com.evretia.livelibrary;

import java.io.Serializable;

/**
 * The part of a Graph API live_videos reply that the live set-up uses.
 */
public class FBResponse implements Serializable {
    private final String stream_url;

    public FBResponse(String stream_url) {
        this.stream_url = stream_url;
    }

    public String getStream_url() {
        return stream_url;
    }
}
