/*
 * Holds the title, message, must_update flag and link of a start-up notice, all as strings exactly
 * as given.
 */
package com.draneno.classfile;

public class StartUpMessage {

    public String title = "";
    public String message = "";
    public String must_update = "";
    public String go_to_link = "";


    public StartUpMessage(String title, String message, String must_update, String go_to_link){
        this.title = title;
        this.message = message;
        this.must_update = must_update;
        this.go_to_link = go_to_link;
    }
}
