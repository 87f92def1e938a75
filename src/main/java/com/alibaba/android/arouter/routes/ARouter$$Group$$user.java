/*
 * Fills the route table of group user with its ten destinations, mapping each path to the screen
 * class that ARouter should open for it. Nine entries are activities and one, /user/mine, is a
 * fragment. All of them carry the user group that the moduleuserui root loader points at.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.galvenia.moduleuserui.code.CodeActivity;
import com.galvenia.moduleuserui.forgotpassword.ForgotPasswordActivity;
import com.galvenia.moduleuserui.info.InfoActivity;
import com.galvenia.moduleuserui.keeplivesettings.FloatActivity;
import com.galvenia.moduleuserui.keeplivesettings.KeepLiveSettingsActivity;
import com.galvenia.moduleuserui.keeplivesettings.webguide.WebGuideActivity;
import com.galvenia.moduleuserui.login.LoginActivity;
import com.galvenia.moduleuserui.mine.MineFragment;
import com.galvenia.moduleuserui.qhlogin.QHLoginActivity;
import com.galvenia.moduleuserui.register.RegisterActivity;

import java.util.Map;

/**
 *
 * ARouter::Group loader for group user
 *
 */
public class ARouter$$Group$$user implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> modalActivityRoutes) {
    // Each entry repeats its path as both the map key and the path argument. The null, -1 and
    // Integer.MIN_VALUE arguments fill the parameter-type map, priority and extra slots of
    // RouteMeta.build.
    modalActivityRoutes.put("/user/code", RouteMeta.build(RouteType.ACTIVITY, CodeActivity.class, "/user/code", "user", null, -1, Integer.MIN_VALUE));
    modalActivityRoutes.put("/user/forgotpassword", RouteMeta.build(RouteType.ACTIVITY, ForgotPasswordActivity.class, "/user/forgotpassword", "user", null, -1, Integer.MIN_VALUE));
    modalActivityRoutes.put("/user/info", RouteMeta.build(RouteType.ACTIVITY, InfoActivity.class, "/user/info", "user", null, -1, Integer.MIN_VALUE));
    modalActivityRoutes.put("/user/keeplive/float", RouteMeta.build(RouteType.ACTIVITY, FloatActivity.class, "/user/keeplive/float", "user", null, -1, Integer.MIN_VALUE));
    modalActivityRoutes.put("/user/keeplive/settings", RouteMeta.build(RouteType.ACTIVITY, KeepLiveSettingsActivity.class, "/user/keeplive/settings", "user", null, -1, Integer.MIN_VALUE));
    modalActivityRoutes.put("/user/keeplive/web", RouteMeta.build(RouteType.ACTIVITY, WebGuideActivity.class, "/user/keeplive/web", "user", null, -1, Integer.MIN_VALUE));
    // Map.put replaces only on an equal key, so /user/login and /user/login/qh are distinct
    // entries. Only an exactly repeated path would overwrite an earlier one.
    modalActivityRoutes.put("/user/login", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/user/login", "user", null, -1, Integer.MIN_VALUE));
    modalActivityRoutes.put("/user/login/qh", RouteMeta.build(RouteType.ACTIVITY, QHLoginActivity.class, "/user/login/qh", "user", null, -1, Integer.MIN_VALUE));
    // RouteType.FRAGMENT marks MineFragment as a fragment route, so navigating here yields a
    // fragment instance to embed rather than starting an activity.
    modalActivityRoutes.put("/user/mine", RouteMeta.build(RouteType.FRAGMENT, MineFragment.class, "/user/mine", "user", null, -1, Integer.MIN_VALUE));
    modalActivityRoutes.put("/user/register", RouteMeta.build(RouteType.ACTIVITY, RegisterActivity.class, "/user/register", "user", null, -1, Integer.MIN_VALUE));

  }
}
