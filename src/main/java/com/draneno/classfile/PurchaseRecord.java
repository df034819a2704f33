/*
 * Holds one purchase record linking a device serial, a subscribe record id and a plan name with
 * its dates, all as strings.
 */
package com.draneno.classfile;

public class PurchaseRecord {

    
    public String device_sn = "";
    public String roaming_plan_subscribe_record_id =  "";
    public String plan_name_eng = "";
    public String end_date =  "";
    public String start_date =  "";

    
 /**
  * end_date comes before start_date in this parameter list, the reverse of the usual order, so
  * callers must pass them in that order.
  */
 public PurchaseRecord(String device_sn,String roaming_plan_subscribe_record_id,String plan_name_eng,String end_date,String start_date){
        this.device_sn = device_sn;
        this.roaming_plan_subscribe_record_id = roaming_plan_subscribe_record_id;
        this.plan_name_eng = plan_name_eng;
        this.end_date = end_date;
        this.start_date = start_date;

    }
}
