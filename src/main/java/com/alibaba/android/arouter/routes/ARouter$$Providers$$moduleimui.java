/*
 * Registers three service implementations from module imui in the providers map, each keyed by the
 * fully qualified name of the interface it serves.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.galvenia.moduleimui.routerimpl.CameraRouterImpl;
import com.galvenia.moduleimui.routerimpl.DownloadFileRouterImpl;
import com.galvenia.moduleimui.routerimpl.RecordRouterImpl;

import java.util.Map;

/**
 *
 * ARouter::Providers loader.
 *
 */
public class ARouter$$Providers$$moduleimui implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // Keys are interface class names, so a service can be found by its type. The path and the
    // service group also allow lookup by path, through the service group that the moduleimui root
    // loader registers.
    providers.put("com.galvenia.librarycommon.router.imp.CameraRouterService", RouteMeta.build(RouteType.PROVIDER, CameraRouterImpl.class, "/service/cameraService", "service", null, -1, Integer.MIN_VALUE));
    providers.put("com.galvenia.librarycommon.router.imp.DownloadFileRouterService", RouteMeta.build(RouteType.PROVIDER, DownloadFileRouterImpl.class, "/service/downloadFile", "service", null, -1, Integer.MIN_VALUE));
    providers.put("com.galvenia.librarycommon.router.imp.RecordRouterService", RouteMeta.build(RouteType.PROVIDER, RecordRouterImpl.class, "/service/recordService", "service", null, -1, Integer.MIN_VALUE));
  }
}
