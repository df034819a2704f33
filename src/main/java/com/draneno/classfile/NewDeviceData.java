/*
 * Holds one device status record as public fields: strings, two Sim records and integer flags and
 * counters. The defaults are empty strings, zeros and a new Sim for each slot, so a record made
 * with the no-argument constructor has no null fields. The full constructor stores each argument
 * unchanged, so a null passed there stays null. Only four fields have getters, and the rest are
 * read directly.
 */
package com.draneno.classfile;

/**
 * The device's answer to /info
 */
public class NewDeviceData {

    public String deviceSN = "";
    public String deviceId = "";
    public int unixTime = 0;
    public String ip = "";
    public String mac = "";
    /**
     * sim1 and sim2 each get their own Sim object, so a default record never has both slots
     * pointing to one shared object.
     */
    public Sim sim1 = new Sim();
    public Sim sim2 = new Sim();
    public int pow = 0; // battery %
    public int charge = 0;
    public int netStatus = 0;
    public int hotPoint = 0;
    public int adb = 0;
    public int hotAmount = 0; // connected clients
    public int netBrock = 0;

    public NewDeviceData() {
    }

    /**
     * The arguments follow the field order, and many of them are ints of the same type, so
     * swapping two of them still compiles without error.
     */
    public NewDeviceData(String deviceSN, String deviceId, int unixTime, String ip, String mac, Sim sim1, Sim sim2,
            int pow, int charge, int netStatus, int hotPoint, int adb, int hotAmount, int netBrock) {
        this.deviceSN = deviceSN;
        this.deviceId = deviceId;
        this.unixTime = unixTime;
        this.ip = ip;
        this.mac = mac;
        this.sim1 = sim1;
        this.sim2 = sim2;
        this.pow = pow;
        this.charge = charge;
        this.netStatus = netStatus;
        this.hotPoint = hotPoint;
        this.adb = adb;
        this.hotAmount = hotAmount;
        this.netBrock = netBrock;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public int getPow() {
        return pow;
    }

    public Sim getSim1() {
        return sim1;
    }

    public int getHotAmount() {
        return hotAmount;
    }
}
