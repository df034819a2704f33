/*
 * Tags an arbitrary object with a string id; readers must cast object back to its real type.
 */
package com.draneno.classfile;

public class PassOverActivityObject {
    public Object object;
    public String id = "";

    public PassOverActivityObject(String id,Object object){

        this.object = object;
        this.id = id;
    }



}
