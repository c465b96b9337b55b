package com.lzx.lvideo.core;

import java.util.List;

/**
 * One camera setting value; a setting holds its choices in list.
 */
public class SJCameraSettingItem {
    private String value;
    private final List<SJCameraSettingItem> list;

    public SJCameraSettingItem(String value, List<SJCameraSettingItem> list) {
        this.value = value;
        this.list = list;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<SJCameraSettingItem> getList() {
        return list;
    }
}
