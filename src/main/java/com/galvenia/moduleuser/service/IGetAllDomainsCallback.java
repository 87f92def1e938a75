/*
 * Callback for a domain list lookup: one method receives the domains, the other an error.
 */
package com.galvenia.moduleuser.service;

import com.galvenia.librarynetwork.bean.UserDomainBean;

import java.util.List;

public interface IGetAllDomainsCallback {
    void onSelectDomains(List<UserDomainBean> domains);

    void onGetError();
}
