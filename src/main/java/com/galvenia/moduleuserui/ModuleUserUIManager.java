/*
 * Sets up the user UI module once per process and holds its shared static state. initModule is
 * guarded by isInit, so only the first call does anything. That call registers a
 * UserViewTransferService with the UI router, initialises the user, user-icon, gallery,
 * file-picker and file-explorer modules with the given context, and then fills the area-code list.
 * areaCodes and currentArea are public statics that other code reads after initialisation.
 * initUserIconModuleConfig is separate: initModule does not call it, so callers that need the icon
 * configuration must call it themselves.
 */
package com.galvenia.moduleuserui;

import android.content.Context;

import com.galvenia.filepicker.ModuleFilePickerManager;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.modulefileexplorer.ModuleFileExplorerManager;
import com.galvenia.modulegallery.ModuleGalleryManager;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.galvenia.moduleusericon.UserIconConfig;
import com.galvenia.moduleuserui.dialog.AreaCode;
import com.galvenia.moduleuserui.service.UserViewTransferService;

import java.util.ArrayList;

public class ModuleUserUIManager {
    /**
     * Filled only by initAreaCodes, which clears the list before adding, so each call replaces the
     * contents rather than appending.
     */
    public static ArrayList<AreaCode> areaCodes = new ArrayList<>();
    /**
     * Set to the first entry of areaCodes only while it is null, so a value chosen elsewhere
     * survives later rebuilds of the list.
     */
    public static AreaCode currentArea;

    /**
     * Created and handed to UIRouterManager during the first initModule; it stays null until then.
     */
    public static UserViewTransferService userViewTransferService;

    /**
     * Once this is true, later initModule calls return without doing anything, and nothing in this
     * class resets it.
     */
    private static boolean isInit = false;
    public static long gotoSystemAppTime = 0;

    public static void initModule(Context context) {
        if (!isInit) {
            System.out.println(" ModuleUserUIManager: initModule " + isInit);
            isInit = true;
            // The service is registered with the router before the sub-modules are initialised, so
            // it is already available while they start.
            userViewTransferService = new UserViewTransferService();
            UIRouterManager.registerUserViewTransferService(userViewTransferService);
            ModuleUserManager.initModule(context);
            ModuleUserIconManager.initModele(context);
            ModuleGalleryManager.initModele(context);
            ModuleFilePickerManager.initModele(context);
            ModuleFileExplorerManager.initModele(context);
            // Type 100 is the only value passed here, which gives three entries: china "86",
            // Hong_Kong "852" and Tai_Wan "886". currentArea then becomes the "86" entry if it was
            // still null.
            initAreaCodes(100);
        }
    }

    /**
     * Reads LibraryNetworkManager.serverConfig and the NetworkUserSpUtil singleton at the moment
     * of the call, so both must be ready before it runs. Calling it again builds a new config from
     * the current values.
     */
    public static void initUserIconModuleConfig() {
        ModuleUserIconManager.setUserIconConfig(new UserIconConfig.Build().
                setIcon_url(LibraryNetworkManager.serverConfig.USER_HEAD_THUMB)
                .setDefault_domain(NetworkUserSpUtil.getInstanse().getIBCDomain()).build());
    }


    /**
     * Only delegates to ModuleUserManager; the area codes and currentArea held here are left
     * unchanged.
     */
    public static void logout() {
        ModuleUserManager.logout();
    }

    /**
     * Labels come from LibraryCommonManager.appContext, not from the context passed to initModule,
     * so appContext must be set before this runs. Every branch clears the list first.
     */
    private static void initAreaCodes(int areaType) {
        switch (areaType) {
            // The only branch that adds a third entry, Tai_Wan with "886".
            case 100:
                areaCodes.clear();
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.china), "86"));
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.Hong_Kong), "852"));
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.Tai_Wan), "886"));
                break;
            case 101:
                areaCodes.clear();
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.china), "86"));
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.Hong_Kong), "852"));
                break;
            case 102:
                areaCodes.clear();
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.china), "86"));
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.Hong_Kong), "852"));
                break;
            case 103:
                areaCodes.clear();
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.china), "86"));
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.Hong_Kong), "852"));
                break;
            case 104:
                areaCodes.clear();
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.china), "86"));
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.Hong_Kong), "852"));
                break;
            case 105:
                areaCodes.clear();
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.china), "86"));
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.Hong_Kong), "852"));
                break;
            case 106:
                areaCodes.clear();
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.china), "86"));
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.Hong_Kong), "852"));
                break;
            case 107:
                areaCodes.clear();
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.china), "86"));
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.Hong_Kong), "852"));
                break;
            // The only branch that puts Hong_Kong first, so currentArea would default to "852"
            // instead of "86" here.
            case 108:
                areaCodes.clear();
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.Hong_Kong), "852"));
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.china), "86"));
                break;
            case 109:
                areaCodes.clear();
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.china), "86"));
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.Hong_Kong), "852"));
                break;
            case 110:
                areaCodes.clear();
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.china), "86"));
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.Hong_Kong), "852"));
                break;
            case 111:
                areaCodes.clear();
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.china), "86"));
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.Hong_Kong), "852"));
                break;
            case 113:
                areaCodes.clear();
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.china), "86"));
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.Hong_Kong), "852"));
                break;
            case 114:
                areaCodes.clear();
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.china), "86"));
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.Hong_Kong), "852"));
                break;
            case 115:
                areaCodes.clear();
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.china), "86"));
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.Hong_Kong), "852"));
                break;
            case 116:
                areaCodes.clear();
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.china), "86"));
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.Hong_Kong), "852"));
                break;
            case 117:
                areaCodes.clear();
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.china), "86"));
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.Hong_Kong), "852"));
                break;
            case 118:
                areaCodes.clear();
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.china), "86"));
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.Hong_Kong), "852"));
                break;
            // Any type without a branch of its own, for example 112, falls here and gets the
            // two-entry list with china first.
            default:
                areaCodes.clear();
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.china), "86"));
                areaCodes.add(new AreaCode(LibraryCommonManager.appContext.getResources().getString(R.string.Hong_Kong), "852"));
                break;
        }
        // Throws if the list were empty, but every branch adds at least two entries, so index 0
        // always exists at this point.
        if (currentArea == null)
            currentArea = areaCodes.get(0);
    }

}
