/*
 * Callback pair, no arguments or results, named recordTime and stopRecordTime.
 */
package com.lzx.lvideo.widget.vlc._interface;

public interface RecordTimeListener {

    void recordTime();

    void stopRecordTime();
}
