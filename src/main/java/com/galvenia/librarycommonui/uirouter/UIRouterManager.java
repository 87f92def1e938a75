/*
 * Static registry that decouples callers from the classes that implement each navigation
 * interface. Each register method writes exactly one public static field, and callers read those
 * fields directly, with no lookup method in between. A field stays null until its register method
 * is called, so callers depend on registration having happened earlier. Registering again
 * overwrites the previous implementation, and passing null clears it. Nothing here synchronizes
 * access, so registration and reads share plain static state.
 */
package com.galvenia.librarycommonui.uirouter;

/**
 * @类描述: 统一管理UI跳转的地方
 */
public class UIRouterManager {

    /**
     * Read directly by callers; null until registerGalleryViewTransferService runs.
     */
    public static IGalleryViewTransferService galleryViewTransferService;

    public static IUserViewTransferService userViewTransferService;

    public static IAppViewTransferService appViewTransferService;

    public static ISipViewTransferService sipViewTransferService;

    public static IFilePickerViewInternalTransferService filePickerViewTransferService;

    public static IFileExplorerViewTransferService fileExplorerViewTransferService;

    public static IAppLockViewTransferService appLockViewTransferService;

    /**
     * Two fields use an i prefix, unlike the others; their register methods are
     * registerImViewTransferService and registerSmsViewTransferService.
     */
    public static IIMViewTransferService iimViewTransferService;
    public static ISmsViewTransferService iSmsViewTransferService;

    /**
     * Each register method has the same shape: plain assignment, so the last call wins with no
     * check for an existing value.
     */
    public static void registerGalleryViewTransferService(IGalleryViewTransferService galleryViewTransferService) {
        UIRouterManager.galleryViewTransferService = galleryViewTransferService;
    }

    public static void registerUserViewTransferService(IUserViewTransferService userViewTransferService) {
        UIRouterManager.userViewTransferService = userViewTransferService;
    }

    public static void registerAppViewTransferService(IAppViewTransferService appViewTransferService) {
        UIRouterManager.appViewTransferService = appViewTransferService;
    }

    public static void registerSipViewTransferService(ISipViewTransferService sipViewTransferService) {
        UIRouterManager.sipViewTransferService = sipViewTransferService;
    }

    public static void registerFilePickerTransferService(IFilePickerViewInternalTransferService filePickerViewTransferService) {
        UIRouterManager.filePickerViewTransferService = filePickerViewTransferService;
    }

    public static void registerFileExplorerViewTransferService(IFileExplorerViewTransferService fileExplorerViewTransferService) {
        UIRouterManager.fileExplorerViewTransferService = fileExplorerViewTransferService;
    }

    public static void registerAppLockViewTransferService(IAppLockViewTransferService appLockViewTransferService) {
        UIRouterManager.appLockViewTransferService = appLockViewTransferService;
    }

    public static void registerImViewTransferService(IIMViewTransferService iimViewTransferService) {
        UIRouterManager.iimViewTransferService = iimViewTransferService;
    }

    public static void registerSmsViewTransferService(ISmsViewTransferService iSmsViewTransferService) {
        UIRouterManager.iSmsViewTransferService = iSmsViewTransferService;
    }



}
