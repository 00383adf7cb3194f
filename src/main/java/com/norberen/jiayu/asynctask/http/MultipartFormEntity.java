/*
 * Describes a request that carries one file together with the form field name it is sent under,
 * adding these two properties to what RequestEntity holds. Both are plain get/set pairs, and the
 * constructors pass straight to the parent's.
 */
package com.norberen.jiayu.asynctask.http;

import java.io.File;

public class MultipartFormEntity extends RequestEntity {

    private String fileFieldName;
    private File fileField;


    public MultipartFormEntity() {
        super();
    }

    public MultipartFormEntity(String requestURI) {
        super(requestURI);
    }


    public String getFileFieldName() {
        return fileFieldName;
    }

    public void setFileFieldName(String fileFieldName) {
        this.fileFieldName = fileFieldName;
    }

    public File getFileField() {
        return fileField;
    }

    public void setFileField(File fileField) {
        this.fileField = fileField;
    }


}
