/*
 * Holds one package's begin and end dates, order time, name, used data and expiry, as six strings
 * stored once by the constructor in parameter order.
 */
package com.draneno.classfile;

public class Package {

    public String begin_date = "";
    public String end_date = "";
    public String order_time =  "";
    public String package_name = "";
    public String used_data =  "";
    /**
     * The capitalised name is used as it stands; any code that reads this field by name must match
     * that case.
     */
    public String Expire_on =  "";

    public Package(String begin_date,String end_date,String order_time,String package_name,String used_data,String Expire_on){
        this.begin_date = begin_date;
        this.end_date = end_date;
        this.order_time = order_time;
        this.package_name = package_name;
        this.used_data = used_data;
        this.Expire_on = Expire_on;
    }

}
