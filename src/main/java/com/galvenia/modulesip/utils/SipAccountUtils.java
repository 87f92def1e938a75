package com.galvenia.modulesip.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.galvenia.modulesip.ModuleSipManager;
import com.galvenia.modulesip.config.SipServerConfig;
import com.galvenia.modulesip.config.SipUserConfig;
import com.galvenia.modulesip.pjsip.sip.api.SipProfile;
import com.galvenia.modulesip.pjsip.sip.db.DBProvider;

/**
 * Keeps the one stored SIP account (SipProfile.ACCOUNT_URI) in line with ModuleSipManager's
 * server and user configs, and sets ModuleSipManager.sipProfile to it.
 */
public class SipAccountUtils {

    private SipAccountUtils() {
    }

    /**
     * Uses the stored account when it matches the configs, and stores them otherwise.
     */
    public static void checkAccount(Context context) {
        SipProfile stored = getStoredAccount(context);
        SipProfile wanted = buildProfile(ModuleSipManager.sipServerConfig, ModuleSipManager.sipUserConfig);
        if (stored != null && sameAccount(stored, wanted)) {
            ModuleSipManager.sipProfile = stored;
        } else {
            updateAccount(context);
        }
    }

    /**
     * Stores the account built from the configs, over the stored one if there is one.
     */
    public static void updateAccount(Context context) {
        SipProfile profile = buildProfile(ModuleSipManager.sipServerConfig, ModuleSipManager.sipUserConfig);
        SipProfile stored = getStoredAccount(context);
        if (stored != null) {
            profile.id = stored.id;
            context.getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_URI, stored.id),
                    profile.getDbContentValues(), null, null);
        } else {
            Uri uri = context.getContentResolver().insert(SipProfile.ACCOUNT_URI, profile.getDbContentValues());
            if (uri != null) {
                profile.id = ContentUris.parseId(uri);
            }
        }
        ModuleSipManager.sipProfile = profile;
    }

    /**
     * The account: sip:phone@domain (the IBC domain), registering and routing calls through the
     * server's regUrl, with the phone and password as digest credentials for any realm.
     */
    private static SipProfile buildProfile(SipServerConfig serverConfig, SipUserConfig userConfig) {
        SipProfile profile = new SipProfile();
        profile.acc_id = "<sip:" + userConfig.phone + "@" + userConfig.domain + ">";
        profile.reg_uri = "sip:" + serverConfig.regUrl;
        profile.proxy = "sip:" + serverConfig.regUrl;
        profile.realm = "*";
        profile.username = userConfig.phone;
        profile.data = userConfig.password;
        return profile;
    }

    private static boolean sameAccount(SipProfile a, SipProfile b) {
        return TextUtils.equals(a.acc_id, b.acc_id) && TextUtils.equals(a.reg_uri, b.reg_uri)
                && TextUtils.equals(a.proxy, b.proxy) && TextUtils.equals(a.username, b.username)
                && TextUtils.equals(a.data, b.data);
    }

    private static SipProfile getStoredAccount(Context context) {
        Cursor c = context.getContentResolver().query(SipProfile.ACCOUNT_URI, DBProvider.ACCOUNT_FULL_PROJECTION,
                null, null, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? new SipProfile(c) : null;
        } finally {
            c.close();
        }
    }
}
