/*
 * Registers three PROVIDER routes under group "service", binding camel-case keys such as
 * "/service/cameraService" to implementation classes. With RouteType.PROVIDER the router resolves
 * the path to an instance of the class rather than launching a screen. As in other groups, the
 * stored RouteMeta path is the lowercased key.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.galvenia.moduleimui.routerimpl.CameraRouterImpl;
import com.galvenia.moduleimui.routerimpl.DownloadFileRouterImpl;
import com.galvenia.moduleimui.routerimpl.RecordRouterImpl;

import java.util.Map;

public class ARouter$$Group$$service implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/service/cameraService", RouteMeta.build(RouteType.PROVIDER, CameraRouterImpl.class, "/service/cameraservice", "service", null, -1, Integer.MIN_VALUE));
    atlas.put("/service/downloadFile", RouteMeta.build(RouteType.PROVIDER, DownloadFileRouterImpl.class, "/service/downloadfile", "service", null, -1, Integer.MIN_VALUE));
    atlas.put("/service/recordService", RouteMeta.build(RouteType.PROVIDER, RecordRouterImpl.class, "/service/recordservice", "service", null, -1, Integer.MIN_VALUE));
  }
}
