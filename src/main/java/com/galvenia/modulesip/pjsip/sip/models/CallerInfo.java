package com.galvenia.modulesip.pjsip.sip.models;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.modulesip.pjsip.sip.api.SipUri;

/**
 * The caller of a SIP contact as known from the phone's contacts.
 */
public class CallerInfo {

    /**
     * Whether the caller's number is one of the phone's contacts.
     */
    public boolean contactExists;
    /**
     * The contact's display name; null when contactExists is false.
     */
    public String name;

    /**
     * Looks the user part of the contact up among the phone's contacts (separators stripped).
     */
    public static CallerInfo getCallerInfoFromSipUri(Context context, String sipUri) {
        CallerInfo callerInfo = new CallerInfo();
        String number = PhoneNumberUtils.stripSeparators(SipUri.parseSipContact(sipUri).userName);
        LocalContact contact = LocalContactDao.getInstance().getLocalContactsFromPhone(number);
        if (contact != null) {
            callerInfo.contactExists = true;
            callerInfo.name = contact.getShowName();
        }
        return callerInfo;
    }
}
