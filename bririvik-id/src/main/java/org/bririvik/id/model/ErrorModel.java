/*
 * Error message tagged ERROR with a detail text fixed at construction; reset empties the text, and
 * there is no setter.
 */
package org.bririvik.id.model;

public class ErrorModel extends ConcurrentModel{
    private String errorDetail;

    public ErrorModel(String errorDetail) {
        this.type = ERROR;
        this.errorDetail = errorDetail;
    }

    public void reset(){
        this.errorDetail = "";
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
