/*
 * Holds one plan offer: its id, its English and _cht name and detail, its price and currency, and
 * its total data, all as strings.
 */
package com.draneno.classfile;

public class Product {
    public String roaming_plan_id = "";
    public String plan_name_eng =  "";
    public String plan_name_cht =  "";
    public String plan_detail_eng =  "";
    public String plan_detail_cht =  "";
    public String price =  "";
    public String currency =  "";
    public String data_total =  "";

    /**
     * The eight parameters follow the field order; since all are String, a transposed pair
     * compiles without error.
     */
    public Product(String roaming_plan_id, String plan_name_eng, String plan_name_cht, String plan_detail_eng, String plan_detail_cht, String price, String currency, String data_total){

        this.roaming_plan_id = roaming_plan_id;
        this.plan_name_eng = plan_name_eng;
        this.plan_name_cht = plan_name_cht;
        this.plan_detail_eng = plan_detail_eng;
        this.plan_detail_cht = plan_detail_cht;
        this.price = price;
        this.currency = currency;
        this.data_total = data_total;

    }
}
