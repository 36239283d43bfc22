/*
 * Message tagged DSCERT holding a certificate as a string; reset blanks it to empty rather than
 * null.
 */
package org.bririvik.id.model;

public class DSCertModel extends ConcurrentModel {
    private String dsCert;

    public DSCertModel(String dsCert) {
        this.dsCert = dsCert;
        this.type = DSCERT;
    }

    public String getDsCert() {
        return dsCert;
    }

    public void setDsCert(String dsCert) {
        this.dsCert = dsCert;
    }

    public void reset(){
        this.dsCert = "";
    }
}
