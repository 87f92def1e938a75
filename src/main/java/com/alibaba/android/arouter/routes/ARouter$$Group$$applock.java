/*
 * Adds the applock module's two Activity routes, for GestureActivity and AppLockActivity, to the
 * router's path map under group "applock". Both keys end in "/" and must be requested with that
 * slash.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.galvenia.moduleapplock.applock.AppLockActivity;
import com.galvenia.moduleapplock.gesture.GestureActivity;

import java.util.Map;

public class ARouter$$Group$$applock implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/applock/gesture/", RouteMeta.build(RouteType.ACTIVITY, GestureActivity.class, "/applock/gesture/", "applock", null, -1, Integer.MIN_VALUE));
    atlas.put("/applock/main/", RouteMeta.build(RouteType.ACTIVITY, AppLockActivity.class, "/applock/main/", "applock", null, -1, Integer.MIN_VALUE));
  }
}
