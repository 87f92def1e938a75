/*
 * Maps group filePicker, matched as an exact case-sensitive string, to its group loader, so that
 * group's routes load the first time they are needed.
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
public class ARouter$$Root$$modulefilepicker implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("filePicker", ARouter$$Group$$filePicker.class);
  }
}
