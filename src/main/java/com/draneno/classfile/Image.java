/*
 * Pairs an image reference with its thumbnail reference, both stored exactly as given.
 */
package com.draneno.classfile;

public class Image {

    public String image = "";
    public String thumbnail = "";

    public Image(String image,String thumbnail){
        this.image = image;
        this.thumbnail = thumbnail;
    }
}
