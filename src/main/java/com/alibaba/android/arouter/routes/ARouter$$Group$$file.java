/*
 * Registers three Activity routes for the file module under group "file", mapping each
 * slash-terminated path to its screen class in the map the router supplies.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.galvenia.modulefileexplorer.filecategory.FileAllActivity;
import com.galvenia.modulefileexplorer.filecategory.FileCategoryActivity;
import com.galvenia.modulefileexplorer.fileexplorer.FileExplorerActivity;

import java.util.Map;

public class ARouter$$Group$$file implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Map.put replaces any earlier entry with the same key, so each path here must stay unique
    // across every group that writes into the same map.
    atlas.put("/file/all/", RouteMeta.build(RouteType.ACTIVITY, FileAllActivity.class, "/file/all/", "file", null, -1, Integer.MIN_VALUE));
    atlas.put("/file/category/", RouteMeta.build(RouteType.ACTIVITY, FileCategoryActivity.class, "/file/category/", "file", null, -1, Integer.MIN_VALUE));
    atlas.put("/file/explorer/", RouteMeta.build(RouteType.ACTIVITY, FileExplorerActivity.class, "/file/explorer/", "file", null, -1, Integer.MIN_VALUE));
  }
}
