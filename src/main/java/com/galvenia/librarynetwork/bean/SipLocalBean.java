/*
 * Parcelable holder for five strings: sip_pass, token, domain, group_id and blog_iv_and_key.
 * writeToParcel and the private Parcel constructor must use the same field order, and CREATOR lets
 * Android rebuild instances from a Parcel.
 */
package com.galvenia.librarynetwork.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SipLocalBean implements Parcelable {
    private String blog_iv_and_key;
    private String sip_pass;
    private String token;
    private String domain;
    private String group_id;

    public String getBlog_iv_and_key() {
        return blog_iv_and_key;
    }

    public void setBlog_iv_and_key(String blog_iv_and_key) {
        this.blog_iv_and_key = blog_iv_and_key;
    }

    public String getSip_pass() {
        return sip_pass;
    }

    public void setSip_pass(String sip_pass) {
        this.sip_pass = sip_pass;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order is sip_pass, token, domain, blog_iv_and_key, group_id, not the
        // declaration order; the Parcel constructor reads in this same order, and any new field
        // must go at the same position in both.
        parcel.writeString(sip_pass);
        parcel.writeString(token);
        parcel.writeString(domain);
        parcel.writeString(blog_iv_and_key);
        parcel.writeString(group_id);
    }

    /**
     * Declared explicitly because adding the Parcel constructor removes Java's implicit
     * no-argument constructor.
     */
    public SipLocalBean() {}

    private SipLocalBean(Parcel parcel) {
        sip_pass = parcel.readString();
        token = parcel.readString();
        domain = parcel.readString();
        blog_iv_and_key = parcel.readString();
        group_id = parcel.readString();
    }

    /**
     * Parcelable requires a public static CREATOR; newArray returns an array of the given size
     * with every element null.
     */
    public static final Parcelable.Creator<SipLocalBean> CREATOR = new Creator<SipLocalBean>() {
        @Override
        public SipLocalBean createFromParcel(Parcel source) {
            return new SipLocalBean(source);
        }

        @Override
        public SipLocalBean[] newArray(int size) {
            return new SipLocalBean[size];
        }
    };

    @Override
    public String toString() {
        // Only sip_pass, token and domain are printed; blog_iv_and_key and group_id are left out.
        return "SipLocalBean{" +
                "sip_pass='" + sip_pass + '\'' +
                ", token='" + token + '\'' +
                ", domain='" + domain + '\'' +
                '}';
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }
}
