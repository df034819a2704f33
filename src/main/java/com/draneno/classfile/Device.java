/*
 * Plain holder for one user device record: the constructor copies its four string arguments
 * straight into public fields without checks, so a null argument stays null.
 */
package com.draneno.classfile;

public class Device {

    public String user_device_id = "";
    public String device_sn =  "";
    public String device_name = "";
    public String create_dt = "";


    public Device(String user_device_id,String device_sn,String device_name,String create_dt){
        this.user_device_id = user_device_id;
        this.device_sn = device_sn;
        this.device_name = device_name;
        this.create_dt = create_dt;

    }

}
