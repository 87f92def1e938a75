/*
 * Callbacks the registration presenter uses to drive the screen: confirming the phone, reporting a
 * sent code, toggling loading, choosing a company domain and starting bracelet pairing.
 */
package com.galvenia.moduleuserui.register;

import com.galvenia.librarynetwork.bean.UserDomainBean;

import java.util.List;

public interface IRegisterView {

    /**
     * 确认手机号后发送注册验证码
     */
    void showTipsDialog();

    /**
     * 获取验证码成功
     */
    void getCodeSuccess();

    /**
     * 显示loading
     */
    void showLoading();

    /**
     * 隐藏loading
     */
    void hideLoading();

    /**
     * Shows the given domains for the user to pick one; the pick continues the SMS-code request.
     */
    void selectCompanyDoaminList(List<UserDomainBean> domainBeanList);

    /**
     * 选择或输入企业域
     */
    void setCompanyDomain();

    /**
     * 启动手环配置服务
     */
    void startBraceletService();

    /**
     * 显示手环连接对话框
     */
    void showBraceletTipsDialog();

}
