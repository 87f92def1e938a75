/*
 * Maps the sip group's two routes: "/sip/calllog" to an Activity and "/sip/fragmemt" to a
 * Fragment.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.galvenia.modulesipui.dial.DialFragment;
import com.galvenia.modulesipui.dial.calllogdetails.CallLogDetailsActivity;

import java.util.Map;

public class ARouter$$Group$$sip implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/sip/calllog", RouteMeta.build(RouteType.ACTIVITY, CallLogDetailsActivity.class, "/sip/calllog", "sip", null, -1, Integer.MIN_VALUE));
    // Because this is a FRAGMENT route, navigating to "/sip/fragmemt" yields a DialFragment
    // instance for the caller to attach. The key must be spelled exactly this way.
    atlas.put("/sip/fragmemt", RouteMeta.build(RouteType.FRAGMENT, DialFragment.class, "/sip/fragmemt", "sip", null, -1, Integer.MIN_VALUE));
  }
}
