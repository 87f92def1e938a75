/*
 * Provides the providers hook for module sipui; its loadInto adds nothing, so this module
 * contributes no service implementations.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;

import java.util.Map;

/**
 *
 * ARouter::Providers loader.
 *
 */
public class ARouter$$Providers$$modulesipui implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
  }
}
