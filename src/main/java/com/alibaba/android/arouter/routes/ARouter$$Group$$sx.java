/*
 * Registers the single activity route of group sx, so that navigating to /sx/config/service opens
 * SXServiceConfigActivity.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.galvenia.moduleuserui.channel.sx.SXServiceConfigActivity;

import java.util.Map;

/**
 *
 * ARouter::Group loader for group sx
 *
 */
public class ARouter$$Group$$sx implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> modalActivityRoutes) {
    // The key and the path argument are the same string, and the group argument matches the sx key
    // used in the moduleuserui root loader.
    modalActivityRoutes.put("/sx/config/service", RouteMeta.build(RouteType.ACTIVITY, SXServiceConfigActivity.class, "/sx/config/service", "sx", null, -1, Integer.MIN_VALUE));

  }
}
