package com.galvenia.librarynetwork.sp;

import com.alibaba.fastjson.JSON;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.sp.SPUtils;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.UserDomainBean;
import com.galvenia.librarynetwork.service.callback.IBaseNetworkCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The IBC domains of other users' phone numbers, looked up through networkService.getUserDomain
 * and kept per phone number, so each number is asked for once.
 */
public class IBCSpUtil {
    private static final String SP_NAME = "ibc_domains";
    private static volatile IBCSpUtil instanse;

    private final SPUtils spUtils = new SPUtils(SP_NAME);

    private IBCSpUtil() {
    }

    public static IBCSpUtil getInstanse() {
        if (instanse == null) {
            synchronized (IBCSpUtil.class) {
                if (instanse == null) {
                    instanse = new IBCSpUtil();
                }
            }
        }
        return instanse;
    }

    /**
     * Answers from the stored list when there is one, at once on the calling thread; otherwise
     * asks the server and stores a non-empty answer. An empty answer, a server error or a network
     * error gives onGetDomainsFail.
     */
    public void getDomainsFromUser(final String phone, final OnGetDomainsDoneListener listener) {
        ArrayList<UserDomainBean> stored = parse(spUtils.getString(phone));
        if (stored != null && !stored.isEmpty()) {
            listener.onGetDomainsSuccess(stored);
            return;
        }
        LibraryNetworkManager.networkService.getUserDomain(phone, new IBaseNetworkCallback<String>() {
            @Override
            public void onNetworkError(Exception e) {
                listener.onGetDomainsFail();
            }

            @Override
            public void onResponseError(int errorCode) {
                listener.onGetDomainsFail();
            }

            @Override
            public void onResonseSuccess(String domains) {
                ArrayList<UserDomainBean> list = parse(domains);
                if (list == null || list.isEmpty()) {
                    listener.onGetDomainsFail();
                    return;
                }
                spUtils.put(phone, domains);
                listener.onGetDomainsSuccess(list);
            }
        });
    }

    /**
     * A JSON array of UserDomainBean; null for no text or text that does not parse.
     */
    private static ArrayList<UserDomainBean> parse(String domains) {
        if (domains == null || domains.length() == 0) {
            return null;
        }
        try {
            List<UserDomainBean> list = JSON.parseArray(domains, UserDomainBean.class);
            return list == null ? null : new ArrayList<>(list);
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
            return null;
        }
    }

    public interface OnGetDomainsDoneListener {
        void onGetDomainsSuccess(ArrayList<UserDomainBean> userDomainBeans);

        void onGetDomainsFail();
    }
}
