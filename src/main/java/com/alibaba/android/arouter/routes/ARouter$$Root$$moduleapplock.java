/*
 * Maps the group name applock to its group loader class, so ARouter can load that group's routes
 * when a path in it is first requested.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 *
 * ARouter::Root loader
 *
 */
public class ARouter$$Root$$moduleapplock implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("applock", ARouter$$Group$$applock.class);
  }
}
