package com.galvenia.moduleimui.bean;

import com.galvenia.moduledatabase.databean.LocalContact;

import java.util.ArrayList;

/**
 * One upload batch of phone contacts: postData is their numbers, each followed by ';', and
 * localContactList the contacts themselves. The list is copied, as the reader clears and refills
 * its own list for the next batch.
 */
public class PhoneContactsBean {

    private String postData;
    private ArrayList<LocalContact> localContactList;

    public PhoneContactsBean(String postData, ArrayList<LocalContact> localContactList) {
        this.postData = postData;
        this.localContactList = localContactList == null ? new ArrayList<>() : new ArrayList<>(localContactList);
    }

    public String getPostData() {
        return postData;
    }

    public ArrayList<LocalContact> getLocalContactList() {
        return localContactList;
    }
}
