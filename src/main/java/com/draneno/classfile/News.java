/*
 * Holds one news item or question sent to the user. Each title, content and answer choice is
 * stored three times, once per suffix (_cht, _chs, _eng), and there are always four answer slots.
 * The user's own reply fields, a date range and a list of Image entries sit alongside them. Every
 * field except the list is a String and is stored exactly as given.
 */
package com.draneno.classfile;

import java.util.ArrayList;

public class News {

    public String news_id = "";
    public String news_type =  "";
    public String message_type = "";
    public String send_to =  "";
    public String title_cht =  "";
    public String title_chs =  "";
    public String title_eng =  "";
    public String content_cht =  "";
    public String content_chs =  "";
    public String content_eng =  "";
    public String create_dt =  "";
    /**
     * Kept separate from response_answer; the class does not relate the two.
     */
    public String user_response =  "";
    /**
     * Answer slots run from 1 to 4, and each has the same three suffixed variants as the title and
     * content.
     */
    public String answer_1_cht = "";
    public String answer_1_chs = "";
    public String answer_1_eng = "";
    public String answer_2_cht = "";
    public String answer_2_chs = "";
    public String answer_2_eng = "";
    public String answer_3_cht = "";
    public String answer_3_chs = "";
    public String answer_3_eng = "";
    public String answer_4_cht = "";
    public String answer_4_chs = "";
    public String answer_4_eng = "";
    public String response_answer = "";
    public String start_date = "";
    public String end_date = "";
    /**
     * The empty list is only a default; the constructor always replaces it with the argument, so
     * passing null leaves this field null.
     */
    public ArrayList<Image> img_list =   new ArrayList<Image>();

    /**
     * Takes 28 arguments in field order, with img_list last. A wrong order among the 27 strings
     * still compiles.
     */
    public News(String news_id,String news_type,String message_type, String send_to,String title_cht,String title_chs,String title_eng,
                String content_cht,String content_chs,String content_eng,String create_dt,String user_response,String answer_1_cht,
                String answer_1_chs,String answer_1_eng,String answer_2_cht,String answer_2_chs,String answer_2_eng,String answer_3_cht,
                String answer_3_chs,String answer_3_eng,String answer_4_cht,String answer_4_chs,String answer_4_eng,String response_answer,
                String start_date,String end_date,ArrayList<Image> img_list
    ){

        // The caller's list object itself is stored, so later changes the caller makes to it also
        // show up here.
        this.img_list = img_list;
        this.news_id = news_id;
        this.news_type = news_type;
        this.message_type = message_type;
        this.send_to = send_to;
        this.title_cht = title_cht;
        this.title_chs = title_chs;
        this.title_eng = title_eng;
        this.content_cht = content_cht;
        this.content_chs = content_chs;
        this.content_eng = content_eng;
        this.create_dt = create_dt;
        this.user_response = user_response;
        this.answer_1_cht = answer_1_cht;
        this.answer_1_chs = answer_1_chs;
        this.answer_1_eng = answer_1_eng;
        this.answer_2_cht = answer_2_cht;
        this.answer_2_chs = answer_2_chs;
        this.answer_2_eng = answer_2_eng;
        this.answer_3_cht = answer_3_cht;
        this.answer_3_chs = answer_3_chs;
        this.answer_3_eng = answer_3_eng;
        this.answer_4_cht = answer_4_cht;
        this.answer_4_chs = answer_4_chs;
        this.answer_4_eng = answer_4_eng;
        this.response_answer = response_answer;
        this.start_date = start_date;
        this.end_date = end_date;

    }



}
