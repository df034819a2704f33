/*
 * Holds metadata for one local file, all as strings set by the constructor, and can read that file
 * back to hash it. getContent finds the file through getFilePath and reads it whole, getmd5 hashes
 * those bytes through AppManager and upper-cases the result, and getOriginalmd5 returns the hash
 * string given at construction.
 */
package com.draneno.classfile;

import com.draneno.smilekonnect.AppManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Config{


    public String filename = "";
    public String filesize =  "";
    public String filemtime =  "";
    public String filepath =  "";
    public String filechmod =  "";
    public String fileversion =  "";
    public String filemd5 =  "";

    public Config(String filename,String filesize,String filemtime,String filemd5,String filepath, String filechmod, String fileversion){

        this.filename = filename;
        this.filesize = filesize;
        this.filemtime = filemtime;
        this.filemd5 = filemd5;
        this.filepath = filepath;
        this.filechmod = filechmod;
        this.fileversion = fileversion;
    }

    public String getOriginalmd5(){
        return this.filemd5;
    }

    public byte[] getContent(){

        // The directory depends on the file name, so getFilePath must be given the same name that
        // is used as the child here.
        File file = new File(getFilePath(this.filename),this.filename);

        // The buffer is sized from the file length, which is 0 for a missing file, so an absent
        // file yields an empty array.
        byte bytes[] = new byte[(int)file.length()];
        BufferedInputStream bis;
        // If opening or reading throws, the exception is swallowed and the array is returned with
        // whatever it held, possibly all zeros.
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            bis.read(bytes, 0, bytes.length);
            bis.close();
        }catch(IOException e){

        }
        return bytes;
    }

    /**
     * Upper-casing makes the result independent of the letter case convertToMd5 produces.
     */
    public String getmd5(){
       return AppManager.convertToMd5(this.getContent()).toUpperCase();
    }

    public String getFilePath(String filename){
        String filepath =AppManager.getLocalFilePath();
        // Only the exact name "nuu.conf" is looked up in the "/temp" subfolder; every other name
        // resolves to the local file path itself.
        if(filename.equals("nuu.conf")) {
            filepath =  AppManager.getLocalFilePath()+ "/temp";
        }
        return filepath;
    }
}
