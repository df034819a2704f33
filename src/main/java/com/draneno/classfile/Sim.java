/*
 * Holds one SIM's radio status as public fields that default to empty strings and zeros. The full
 * constructor copies each argument unchanged, and only signal has a getter.
 */
package com.draneno.classfile;

public class Sim {

    public String imsi = "";
    public String plmn = "";
    public int signal = 0; // dBm
    public int lac = 0;
    public int ci = 0;
    public int psc = 0;
    public int netMode = 0;

    public Sim() {
    }

    public Sim(String imsi, String plmn, int signal, int lac, int ci, int psc, int netMode) {
        this.imsi = imsi;
        this.plmn = plmn;
        this.signal = signal;
        this.lac = lac;
        this.ci = ci;
        this.psc = psc;
        this.netMode = netMode;
    }

    public int getSignal() {
        return signal;
    }
}
