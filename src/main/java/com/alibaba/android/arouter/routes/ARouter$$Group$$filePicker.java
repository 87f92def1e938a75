/*
 * Registers the two file-picker Activity routes in the router's path map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.galvenia.filepicker.activity.FilePickerActivity;
import com.galvenia.filepicker.activity.FilePickerEncryptActivity;

import java.util.Map;

public class ARouter$$Group$$filePicker implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The map key keeps the camel-case "/filePicker/..." form, while the RouteMeta records the
    // lowercased path and the group "filepicker". A lookup therefore has to match the key, not the
    // stored path.
    atlas.put("/filePicker/picker/", RouteMeta.build(RouteType.ACTIVITY, FilePickerActivity.class, "/filepicker/picker/", "filepicker", null, -1, Integer.MIN_VALUE));
    atlas.put("/filePicker/pickerEncrypt/", RouteMeta.build(RouteType.ACTIVITY, FilePickerEncryptActivity.class, "/filepicker/pickerencrypt/", "filepicker", null, -1, Integer.MIN_VALUE));
  }
}
