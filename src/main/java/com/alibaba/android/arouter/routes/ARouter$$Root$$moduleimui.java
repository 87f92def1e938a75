/*
 * Registers groups im and service for module imui. The service group holds the paths of the
 * providers declared in this module's providers loader.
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
public class ARouter$$Root$$moduleimui implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("im", ARouter$$Group$$im.class);
    routes.put("service", ARouter$$Group$$service.class);
  }
}
