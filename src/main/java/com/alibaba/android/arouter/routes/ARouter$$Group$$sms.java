/*
 * Registers the sms group's three routes: Activity screens for "/sms/chat" and "/sms/write", and a
 * Fragment route, "/sms/fragmemt", that the router resolves to a SmsFragment instance instead of
 * starting an Activity. The keys have no trailing slash and equal their stored paths.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.galvenia.modulesmsui.view.chat.SmsChatActivity;
import com.galvenia.modulesmsui.view.smsfragement.SmsFragment;
import com.galvenia.modulesmsui.view.writesms.WriteSmsActivity;

import java.util.Map;

public class ARouter$$Group$$sms implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/sms/chat", RouteMeta.build(RouteType.ACTIVITY, SmsChatActivity.class, "/sms/chat", "sms", null, -1, Integer.MIN_VALUE));
    atlas.put("/sms/fragmemt", RouteMeta.build(RouteType.FRAGMENT, SmsFragment.class, "/sms/fragmemt", "sms", null, -1, Integer.MIN_VALUE));
    atlas.put("/sms/write", RouteMeta.build(RouteType.ACTIVITY, WriteSmsActivity.class, "/sms/write", "sms", null, -1, Integer.MIN_VALUE));
  }
}
