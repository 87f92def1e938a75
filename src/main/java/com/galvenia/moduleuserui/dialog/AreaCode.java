package com.galvenia.moduleuserui.dialog;

/**
 * A phone area: its name and its calling code without the plus ("86"). The security engine takes
 * the code in the international "00" form ("0086").
 */
public class AreaCode {
    private String name;
    private String code;

    public AreaCode(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getFullCode() {
        return "00" + code;
    }

    /**
     * The label shown in the area rows and the area list, e.g. "China +86".
     */
    @Override
    public String toString() {
        return name + " +" + code;
    }
}
