/*
 * Holds one plan subscription: its record, plan and invoice ids, its effective and activation
 * dates, data used and total, device serial, plan names and details, price, package and status. It
 * implements Parcelable so the object can be put into a Parcel and rebuilt from one. writeToParcel
 * writes all 22 fields and the Parcel constructor reads them back in the same order. Parcel has no
 * field names, so adding, removing or reordering a field means changing both lists in step, or
 * every value after that point lands in the wrong field.
 */
package com.draneno.classfile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is a String, so the whole object is written with writeString and read with
 * readString alone.
 */
public class Subscription implements Parcelable{

    public String roaming_plan_subscribe_record_id = "";
    public String roaming_plan_id =  "";
    public String invoice_id = "";
    public String effective_start_dt =  "";
    public String effective_end_dt =  "";
    public String activate_dt =  "";
    public String start_date =  "";
    public String end_date =  "";
    public String data_used =  "";
    public String data_total =  "";
    public String device_sn =  "";
    public String create_dt =  "";

    /**
     * These plan fields repeat the plan name, detail and price next to the subscription data, so
     * one object carries everything needed to show it.
     */
    public String plan_name_eng =  "";
    public String plan_name_cht =  "";
    public String plan_detail_eng =  "";
    public String plan_detail_cht =  "";
    public String price =  "";
    public String currency =  "";

    public String package_id = "";
    public String effective_month =  "";


    public String status = "";
    public String lastupdate_dt = "";

    /**
     * Takes 22 strings in the field order above; because all are String, a misordered argument
     * still compiles.
     */
    public Subscription(String roaming_plan_subscribe_record_id, String roaming_plan_id, String invoice_id, String effective_start_dt, String effective_end_dt, String activate_dt, String start_date, String end_date, String data_used, String data_total, String device_sn, String create_dt, String plan_name_eng, String plan_name_cht, String plan_detail_eng,String plan_detail_cht, String price, String currency, String package_id, String effective_month, String status, String lastupdate_dt){

        this.roaming_plan_subscribe_record_id = roaming_plan_subscribe_record_id;
        this.roaming_plan_id = roaming_plan_id;
        this.invoice_id = invoice_id;
        this.effective_start_dt = effective_start_dt;
        this.effective_end_dt = effective_end_dt;
        this.activate_dt = activate_dt;
        this.start_date = start_date;
        this.end_date = end_date;
        this.data_used = data_used;
        this.data_total = data_total;
        this.device_sn = device_sn;
        this.create_dt = create_dt;
        this.plan_name_eng = plan_name_eng;
        this.plan_name_cht = plan_name_cht;
        this.plan_detail_eng = plan_detail_eng;
        this.plan_detail_cht = plan_detail_cht;
        this.price = price;
        this.currency = currency;
        this.package_id = package_id;
        this.effective_month = effective_month;
        this.status = status;
        this.lastupdate_dt = lastupdate_dt;
    }


    /**
     * Reads the fields back in exactly the order writeToParcel writes them, one string per field,
     * starting at the Parcel's current position.
     */
    public Subscription(Parcel in) {


        this.roaming_plan_subscribe_record_id = in.readString();
        this.roaming_plan_id = in.readString();
        this.invoice_id = in.readString();
        this.effective_start_dt = in.readString();
        this.effective_end_dt = in.readString();
        this.activate_dt = in.readString();
        this.start_date = in.readString();
        this.end_date = in.readString();
        this.data_used = in.readString();
        this.data_total = in.readString();
        this.device_sn = in.readString();
        this.create_dt = in.readString();
        this.plan_name_eng = in.readString();
        this.plan_name_cht = in.readString();
        this.plan_detail_eng = in.readString();
        this.plan_detail_cht = in.readString();
        this.price = in.readString();
        this.currency = in.readString();
        this.package_id = in.readString();
        this.effective_month = in.readString();
        this.status = in.readString();
        this.lastupdate_dt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored; the output is the same for every call.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Same order as the Parcel constructor reads
        dest.writeString(this.roaming_plan_subscribe_record_id);
        dest.writeString(this.roaming_plan_id);
        dest.writeString(this.invoice_id);
        dest.writeString(this.effective_start_dt);
        dest.writeString(this.effective_end_dt);
        dest.writeString(this.activate_dt);
        dest.writeString(this.start_date);
        dest.writeString(this.end_date);
        dest.writeString(this.data_used);
        dest.writeString(this.data_total);
        dest.writeString(this.device_sn);
        dest.writeString(this.create_dt);
        dest.writeString(this.plan_name_eng);
        dest.writeString(this.plan_name_cht);
        dest.writeString(this.plan_detail_eng);
        dest.writeString(this.plan_detail_cht);
        dest.writeString(this.price);
        dest.writeString(this.currency);
        dest.writeString(this.package_id);
        dest.writeString(this.effective_month);
        dest.writeString(this.status);
        dest.writeString(this.lastupdate_dt);

    }

    /**
     * Parcelable requires this public static field named CREATOR; the platform looks it up by that
     * name to rebuild objects.
     */
    public static final Parcelable.Creator<Subscription> CREATOR = new Parcelable.Creator<Subscription>() {

        @Override
        public Subscription createFromParcel(Parcel source) {

            // Delegates to the Parcel constructor, so the read order is defined in one place.
            return new Subscription(source);
        }

        @Override
        public Subscription[] newArray(int size) {

            // Returns an array of the requested size with every slot null, to be filled later.
            return new Subscription[size];
        }

    };


}
