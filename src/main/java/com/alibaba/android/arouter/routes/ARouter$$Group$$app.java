/*
 * Registers the app module's nine screens as Activity routes in the path-to-RouteMeta map the
 * router passes to loadInto. The method only writes entries and keeps no state, so a second call
 * just replaces the same nine keys with equal values. Every key ends in "/" and is stored
 * unchanged as the RouteMeta path with group "app". A lookup must use that exact string, so
 * "/app/main" without the slash finds nothing, and "/app/settings/" is its own entry rather than a
 * parent of the settings sub-routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.galvenia.mjt.view.main.MainActivity;
import com.galvenia.mjt.view.others.GuideActivity;
import com.galvenia.mjt.view.settings.SettingsActivity;
import com.galvenia.mjt.view.settings.aboutus.AboutUsActivity;
import com.galvenia.mjt.view.settings.notificationsettings.NotificaitonSettingsActivity;
import com.galvenia.mjt.view.settings.notificationsettings.selectringtone.SelectRingToneActivity;
import com.galvenia.mjt.view.settings.notificationsettings.selectsound.SelectSoundActivity;
import com.galvenia.mjt.view.settings.security.ResetPasswdActivity;
import com.galvenia.mjt.view.settings.textsize.TextSizeActivity;

import java.util.Map;

public class ARouter$$Group$$app implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // RouteMeta.build takes, in order, route type, destination class, path, group, parameter-type
    // map, priority and extra. The map is null here, so no typed parameters are recorded, and
    // every entry in this method passes -1 and Integer.MIN_VALUE for the last two.
    atlas.put("/app/about/", RouteMeta.build(RouteType.ACTIVITY, AboutUsActivity.class, "/app/about/", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/guide/", RouteMeta.build(RouteType.ACTIVITY, GuideActivity.class, "/app/guide/", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/main/", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/app/main/", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/settings/", RouteMeta.build(RouteType.ACTIVITY, SettingsActivity.class, "/app/settings/", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/settings/notification/", RouteMeta.build(RouteType.ACTIVITY, NotificaitonSettingsActivity.class, "/app/settings/notification/", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/settings/resetpasswd/", RouteMeta.build(RouteType.ACTIVITY, ResetPasswdActivity.class, "/app/settings/resetpasswd/", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/settings/ringtone/", RouteMeta.build(RouteType.ACTIVITY, SelectRingToneActivity.class, "/app/settings/ringtone/", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/settings/sound/", RouteMeta.build(RouteType.ACTIVITY, SelectSoundActivity.class, "/app/settings/sound/", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/settings/textsize/", RouteMeta.build(RouteType.ACTIVITY, TextSizeActivity.class, "/app/settings/textsize/", "app", null, -1, Integer.MIN_VALUE));
  }
}
