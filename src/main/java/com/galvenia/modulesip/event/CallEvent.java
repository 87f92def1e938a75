/*
 * Holds the details of an outgoing dial request (callee number, optional Bundle of extras, a
 * redial flag, domain, version and conference password) and can travel both over the event bus and
 * inside an Android Parcel. Each constructor fills a different subset of fields; any field a
 * constructor skips stays null, or false for reCall. Every field except conference_pwd has a
 * setter. writeToParcel and the Parcel constructor must keep the same field order, because Parcel
 * values are read back by position.
 */
package com.galvenia.modulesip.event;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.galvenia.libraryeventbus.EventBusUtil;

public class CallEvent implements Parcelable {
    private String callee; //被叫号码
    private Bundle bundle = null;//拨号界面 附带的参数
    private boolean reCall = false;//是否是主动重播

    private String domain = null;
    private String version = null;


    /**
     * Assigned only by the four-string constructor and when restoring from a Parcel; otherwise
     * null.
     */
    private String conference_pwd;

    public String getConference_pwd() {
        return conference_pwd;
    }

    /**
     * Only callee is set; bundle, domain, version and conference_pwd stay null and reCall stays
     * false.
     */
    public CallEvent(String callee) {
        this.callee = callee;
        reCall = false;
    }

    public CallEvent(String callee, boolean reCall, String domain, String version) {
        this.callee = callee;
        this.reCall = reCall;
        this.domain = domain;
        this.version = version;
    }

    public CallEvent(String callee, boolean reCall) {
        this.callee = callee;
        this.reCall = reCall;
    }

    /**
     * Attaches a Bundle of extras; reCall stays false and domain, version and conference_pwd stay
     * null.
     */
    public CallEvent(String callee, Bundle bundle) {
        this.callee = callee;
        this.bundle = bundle;
    }

    public CallEvent(String callee, String domain, String version) {
        this.callee = callee;
        this.domain = domain;
        this.version = version;
    }

    public CallEvent(String callee, String domain, String version, String conference_pwd) {
        this.callee = callee;
        this.domain = domain;
        this.version = version;
        this.conference_pwd = conference_pwd;
    }

    public String getCallee() {
        return callee;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public boolean isReCall() {
        return reCall;
    }

    public String getDomain() {
        return domain;
    }

    public String getVersion() {
        return version;
    }

    public void setCallee(String callee) {
        this.callee = callee;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setReCall(boolean reCall) {
        this.reCall = reCall;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setVersion(String version) {
        this.version = version;
    }



    /**
     * Reads fields in the same order writeToParcel writes them: callee, bundle, reCall byte,
     * domain, version, conference_pwd. Reordering either side would shift every later value into
     * the wrong field.
     */
    protected CallEvent(Parcel in) {
        callee = in.readString();
        bundle = in.readBundle();
        // Any nonzero byte reads back as true; writeToParcel only ever writes 1 or 0.
        reCall = in.readByte() != 0;
        domain = in.readString();
        version = in.readString();
        conference_pwd = in.readString();
    }


    /**
     * Android's Parcelable contract requires this static CREATOR so the framework can rebuild
     * single instances and arrays from a Parcel.
     */
    public static final Creator<CallEvent> CREATOR = new Creator<CallEvent>() {
        @Override
        public CallEvent createFromParcel(Parcel in) {
            return new CallEvent(in);
        }

        @Override
        public CallEvent[] newArray(int size) {
            return new CallEvent[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(callee);
        parcel.writeBundle(bundle);
        // Encodes reCall as 1 for true and 0 for false, matching the != 0 test on the read side.
        parcel.writeByte((byte) (reCall ? 1 : 0));
        parcel.writeString(domain);
        parcel.writeString(version);
        parcel.writeString(conference_pwd);
    }

    @Override
    public int describeContents() {
        // Reports no special content flags for this parcelable.
        return 0;
    }


    public static void post(CallEvent event) {
        EventBusUtil.post(event);
    }
}
