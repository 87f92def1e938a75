package com.velrolor.api;

/**
 * One item of a format-preserving encryption batch: a decimal digit string whose value is
 * replaced by its encrypted or decrypted form.
 */
public class FpeBean {

    private String value;

    public FpeBean(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
