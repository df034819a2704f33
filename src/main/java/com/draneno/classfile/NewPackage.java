/*
 * Holds one package offer as nine strings: price and currency, cycle settings, data, time zone,
 * name and remark. Numeric values stay as text, so readers parse them.
 */
package com.draneno.classfile;

public class NewPackage {

    public String package_id = "";
    public String currency =  "";
    public String cost = "";
    public String cycle_time_type =  "";
    public String cycle_time =  "";
    public String data =  "";
    public String time_zone =  "";
    public String package_name =  "";
    public String remark =  "";

   /**
    * The parameters follow the field order; since all are String, a transposed pair compiles
    * without any error.
    */
   public NewPackage(String package_id,String currency,String cost,String cycle_time_type,String cycle_time,String data,String time_zone,String package_name,String remark){
        this.package_id = package_id;
        this.currency = currency;
        this.cost = cost;
        this.cycle_time_type = cycle_time_type;
        this.cycle_time = cycle_time;
        this.data = data;
        this.time_zone = time_zone;
        this.package_name = package_name;
        this.remark = remark;

    }



}
