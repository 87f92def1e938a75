/*
 * Registers groups sx and user for moduleuserui, pointing each group name at the loader class that
 * fills its routes on demand.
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
public class ARouter$$Root$$moduleuserui implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("sx", ARouter$$Group$$sx.class);
    routes.put("user", ARouter$$Group$$user.class);
  }
}
