package com.lzx.lvideo.widget.vlc._interface;

/**
 * Callbacks for leftward and rightward finger swipes on the player, each given one int.
 */
public interface PlayerTouchListener {

    /**
     * 监听手指向左滑动
     *
     * @param x
     */
    void touchToLeft(int x);

    /**
     * 监听手指向右滑动
     *
     * @param y
     */
    void touchToRight(int y);
}
