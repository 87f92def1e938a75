package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 *
 * ARouter::Root loader of the app module
 *
 */
public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // The app module's screens (main, guide, settings, about ...) are all in the "app" group.
    routes.put("app", ARouter$$Group$$app.class);
  }
}
