/*
 * Static holder for the logged-in user and the user service. initModule runs once, guarded by
 * isInit: it starts the network library, creates the service and then builds loginUser.
 * updateLoginUser rebuilds loginUser from the stored network preferences. A non-empty stored user
 * id fills the id, domain, nickname and phone, and an empty one sets loginUser to null. logout
 * clears the stored values, and isHasLoginedUser reports whether loginUser is usable.
 */
package com.galvenia.moduleuser;

import android.content.Context;
import android.text.TextUtils;

import com.galvenia.librarycommon.sp.UserSpUtil;
import com.galvenia.libraryeventbus.bean.User;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.moduleuser.service.IUserService;
import com.galvenia.moduleuser.service.UserServiceImpl;

public class ModuleUserManager {
    public static User loginUser;
    private static boolean isInit = false; // 控制是否被初始化过
    public static String areaCode;
    public static String phone;
    public static String password;
    public static String nickName;
    public static IUserService userService;

    public static void initModule(Context context) {
        // Later calls do nothing, so a context passed on a second call is ignored.
        if (!isInit) {
            System.out.println(" ModuleUserManager: initModule "+isInit);
            isInit = true;
            LibraryNetworkManager.initLibrary(context);
            userService = new UserServiceImpl();
            updateLoginUser();
        }
    }

    public static void updateLoginUser() {
        final String userid = NetworkUserSpUtil.getInstanse().getUserid();
        System.out.println(" ModuleUserManager: userid" +userid);
        // A null or empty stored id means no login, and loginUser becomes null.
        if (!TextUtils.isEmpty(userid)) {

            // An existing User is updated in place, so code holding that reference sees the new
            // id, domain, nickname and phone.
            if(loginUser != null){
                loginUser.setUserId(userid);

                loginUser.setDomain(NetworkUserSpUtil.getInstanse().getIBCDomain());
                loginUser.setNickName(NetworkUserSpUtil.getInstanse().getNickName());
                loginUser.setTelephone(NetworkUserSpUtil.getInstanse().getPhone());
                System.out.println(" ModuleUserManager: getPhone "+NetworkUserSpUtil.getInstanse().getPhone());
            }else {
                loginUser = new User();
                loginUser.setUserId(userid);
                loginUser.setDomain(NetworkUserSpUtil.getInstanse().getIBCDomain());
                loginUser.setNickName(NetworkUserSpUtil.getInstanse().getNickName());
                loginUser.setTelephone(NetworkUserSpUtil.getInstanse().getPhone());
                System.out.println(" ModuleUserManager: new User() getPhone"+NetworkUserSpUtil.getInstanse().getPhone());
            }
        } else {
            loginUser = null;
        }
    }

    /**
     * Stored keys are cleared, but loginUser stays non-null. Its user id is set to "1". The stored
     * user id is cleared too (as a new login does), so the next start has no logged-in user.
     */
    public static void logout(){
        UserSpUtil.getInstanse().clearKey();
        NetworkUserSpUtil.getInstanse().setUserid("");
        if (loginUser != null) {
            loginUser.setUserId("1");
        }
    }

    /**
     * Returns true only when loginUser is non-null and isErrorUser() is false for it.
     */
    public static boolean isHasLoginedUser(){
        if (loginUser == null || loginUser.isErrorUser()){
            return false;
        }else {
            return true;
        }
    }
}
