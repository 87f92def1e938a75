package com.galvenia.moduleimui.widget.sortlist;

/**
 * One row of an A-Z list: the shown bean with the spellings it is sorted and searched by.
 * firstLetter is the section letter (A-Z, or "#" for anything else), wholeSpell the whole pinyin
 * spelling and simpleSpell the initials.
 */
public class BaseSortModel<T> {

    public String firstLetter;
    public String wholeSpell;
    public String simpleSpell;
    private T bean;

    public BaseSortModel() {
    }

    public BaseSortModel(T bean, String firstLetter, String wholeSpell, String simpleSpell) {
        this.bean = bean;
        this.firstLetter = firstLetter;
        this.wholeSpell = wholeSpell;
        this.simpleSpell = simpleSpell;
    }

    public T getBean() {
        return bean;
    }

    public void setBean(T bean) {
        this.bean = bean;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public void setWholeSpell(String wholeSpell) {
        this.wholeSpell = wholeSpell;
    }

    public String getSimpleSpell() {
        return simpleSpell;
    }

    public void setSimpleSpell(String simpleSpell) {
        this.simpleSpell = simpleSpell;
    }
}
