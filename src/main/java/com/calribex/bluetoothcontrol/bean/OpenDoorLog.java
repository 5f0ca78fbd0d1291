/*
 * Record of one door opening: the door's device number, the time and the open flag, all kept as
 * strings with no setters. Being Serializable, instances can be put into an Intent or written with
 * object streams.
 */
package com.calribex.bluetoothcontrol.bean;

import java.io.Serializable;

public class OpenDoorLog implements Serializable {
    private String doorDeviceNum;
    private String openTime;
    private String isOpen;

    public OpenDoorLog(String doorDeviceNum, String openTime, String isOpen) {
        this.doorDeviceNum = doorDeviceNum;
        this.openTime = openTime;
        this.isOpen = isOpen;
    }

    public String getDoorDeviceNum() {
        return doorDeviceNum;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getIsOpen() {
        return isOpen;
    }
}
