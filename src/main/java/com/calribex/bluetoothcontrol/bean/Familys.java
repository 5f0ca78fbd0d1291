/*
 * One family member's name, parsed from the family list reply.
 */
package com.calribex.bluetoothcontrol.bean;

public class Familys {
    private String name;

    public String getName() {
        return name;
    }
}
