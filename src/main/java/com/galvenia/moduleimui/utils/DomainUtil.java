/*
 * Returns the given domain, or the configured IM server domain when it is null or empty.
 */
package com.galvenia.moduleimui.utils;

import android.text.TextUtils;

import com.galvenia.moduleim.ModuleIMManager;

public class DomainUtil {

    public static String checkDomain(String domain) {
        if (TextUtils.isEmpty(domain)) {
            domain = ModuleIMManager.imServerConfig.domain;
        }
        return domain;
    }
}
