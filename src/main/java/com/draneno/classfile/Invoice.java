/*
 * Holds one invoice: recipient and delivery details, discount, amount and currency, payment method
 * and gateway results, and the timestamps of each payment outcome. Every value, including amounts,
 * dates and flags, is kept as a String, so any parsing or number handling happens wherever the
 * fields are read. The class only stores data; it checks nothing and derives nothing.
 */
package com.draneno.classfile;

public class Invoice {

    public String invoice_id = "";
    public String invoice_no =  "";
    public String user_info_id = "";
    public String region = "";
    public String receipent_name = "";
    public String receipent_contact =  "";
    public String address =  "";
    /**
     * Recorded separately from create_dt, so a change of address can be dated apart from the
     * invoice itself.
     */
    public String address_change_dt =  "";
    public String delivery_date =  "";
    /**
     * Both the code and its id are kept; nothing here keeps them or discount_amount consistent
     * with amount.
     */
    public String discount_code =  "";
    public String discount_code_id =  "";
    public String discount_amount =  "";
    public String currency =  "";
    public String amount =  "";
    public String payment_method =  "";
    /**
     * Kept as text like every other field; the class attaches no meaning to it.
     */
    public String payment_installment_period =  "";
    public String payment_status =  "";
    public String payment_gateway_ref_no =  "";
    public String payment_gateway_return =  "";
    public String create_dt =  "";
    /**
     * Success, fail and cancel each have their own timestamp field; the class does not enforce
     * that only one of them is set.
     */
    public String payment_success_dt =  "";
    public String payment_fail_dt =  "";
    public String payment_cancel_dt =  "";
    public String lastupdate_dt =  "";
    public String lang =  "";
    /**
     * A string flag rather than a boolean, so callers compare its text.
     */
    public String is_skip_paypal = "";

    /**
     * Takes 26 strings in exactly the field order above. Because all are String, swapping two
     * arguments still compiles and silently fills the wrong fields, so callers must match this
     * order.
     */
    public Invoice(String invoice_id,String invoice_no,String user_info_id,String region,String receipent_name,String receipent_contact,String address,
                   String address_change_dt,String delivery_date,String discount_code,String discount_code_id,String discount_amount,String currency,String amount,
                   String payment_method,String payment_installment_period,String payment_status,String payment_gateway_ref_no,String payment_gateway_return,
                   String create_dt,String payment_success_dt,String payment_fail_dt,String payment_cancel_dt,String lastupdate_dt,String lang,String is_skip_paypal
    ){


        this.invoice_id = invoice_id;
        this.invoice_no = invoice_no;
        this.user_info_id = user_info_id;
        this.region = region;
        this.receipent_name = receipent_name;
        this.receipent_contact = receipent_contact;
        this.address = address;
        this.address_change_dt = address_change_dt;
        this.delivery_date = delivery_date;
        this.discount_code = discount_code;
        this.discount_code_id = discount_code_id;
        this.discount_amount = discount_amount;
        this.currency = currency;
        this.amount = amount;
        this.payment_method = payment_method;
        this.payment_installment_period = payment_installment_period;
        this.payment_status = payment_status;
        this.payment_gateway_ref_no = payment_gateway_ref_no;
        this.payment_gateway_return = payment_gateway_return;
        this.create_dt = create_dt;
        this.payment_success_dt = payment_success_dt;
        this.payment_fail_dt = payment_fail_dt;
        this.payment_cancel_dt = payment_cancel_dt;
        this.lastupdate_dt = lastupdate_dt;
        this.lang = lang;
        this.is_skip_paypal = is_skip_paypal;

    }




}
