package com.galvenia.modulegallery;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.galvenia.librarycommonui.LibraryCommonUIManager;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.modulegallery.glide.IPicture;
import com.galvenia.modulegallery.glide.ImageLoader;
import com.galvenia.modulegallery.service.GalleryViewTransferService;
import com.galvenia.modulegallery.service.PhotoLoadService;

import java.io.InputStream;

/**
 * Module entry point. It holds the shared transfer service, which other modules use to open the
 * gallery screens.
 */
public class ModuleGalleryManager {

    private static boolean isInit = false;

    public static GalleryViewTransferService galleryViewTransferService;

    /**
     * Only the first call does any work. It registers the transfer service, teaches Glide to load
     * IPicture models (decrypting them through ImageLoader) and starts the photo pre-scan.
     */
    public static void initModele(Context context) {
        if (!isInit) {
            isInit = true;
            LibraryCommonUIManager.initLibrary(context);
            galleryViewTransferService = new GalleryViewTransferService();
            UIRouterManager.registerGalleryViewTransferService(galleryViewTransferService);
            Glide.get(context).register(IPicture.class, InputStream.class, new ImageLoader.Factory());
            LibrarySecurityEngineManager.initLibrary(context);
            PhotoLoadService.startService(context);
        }
    }
}
