/*
 * One door the user may open, filled by Gson from the door list reply. The device number keys
 * server requests, and the area and door names are joined for display.
 */
package com.calribex.bluetoothcontrol.bean;

public class DoorItem {
    private String door_device_num;
    private String area_name;
    private String door_name;

    public String getDoor_device_num() {
        return door_device_num;
    }

    public String getArea_name() {
        return area_name;
    }

    public String getDoor_name() {
        return door_name;
    }
}
