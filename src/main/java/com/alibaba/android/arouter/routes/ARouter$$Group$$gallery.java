/*
 * Registers eight gallery screens as Activity routes under group "gallery" in the router's
 * path-to-RouteMeta map. The paths come in two shapes: some end with "/", such as
 * "/gallery/clip/", and some do not, such as "/gallery/preview/photo". A Map key matches only the
 * identical string, so a caller must use each form exactly as written here.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.galvenia.modulegallery.clipphoto.ClipPhotoActivity;
import com.galvenia.modulegallery.photofolder.PhotoFolderActivity;
import com.galvenia.modulegallery.photoselect.PhotoSelectActivity;
import com.galvenia.modulegallery.previewphoto.PreviewPhotoActivity;
import com.galvenia.modulegallery.previewphotos.PreviewPhotosActivity;
import com.galvenia.modulegallery.previewphotosalbum.PreviewPhotosAlbumActivity;
import com.galvenia.modulegallery.usericonpreview.UserIconPreviewActivity;
import com.galvenia.modulegallery.userqrcodepreview.UserQRCodePreviewActivity;

import java.util.Map;

public class ARouter$$Group$$gallery implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/gallery/clip/", RouteMeta.build(RouteType.ACTIVITY, ClipPhotoActivity.class, "/gallery/clip/", "gallery", null, -1, Integer.MIN_VALUE));
    atlas.put("/gallery/folder/", RouteMeta.build(RouteType.ACTIVITY, PhotoFolderActivity.class, "/gallery/folder/", "gallery", null, -1, Integer.MIN_VALUE));
    // "/gallery/preview/photo" and "/gallery/preview/photos" differ by one letter but are separate
    // keys bound to different Activity classes. A typo in either direction silently reaches the
    // other screen.
    atlas.put("/gallery/preview/photo", RouteMeta.build(RouteType.ACTIVITY, PreviewPhotoActivity.class, "/gallery/preview/photo", "gallery", null, -1, Integer.MIN_VALUE));
    atlas.put("/gallery/preview/photos", RouteMeta.build(RouteType.ACTIVITY, PreviewPhotosActivity.class, "/gallery/preview/photos", "gallery", null, -1, Integer.MIN_VALUE));
    // Here the key is "/gallery/preview/photosAlbum", but the stored RouteMeta path is lowercased
    // to "/gallery/preview/photosalbum". The other entries in this method keep key and path
    // identical.
    atlas.put("/gallery/preview/photosAlbum", RouteMeta.build(RouteType.ACTIVITY, PreviewPhotosAlbumActivity.class, "/gallery/preview/photosalbum", "gallery", null, -1, Integer.MIN_VALUE));
    atlas.put("/gallery/qrcode/preview", RouteMeta.build(RouteType.ACTIVITY, UserQRCodePreviewActivity.class, "/gallery/qrcode/preview", "gallery", null, -1, Integer.MIN_VALUE));
    atlas.put("/gallery/select/", RouteMeta.build(RouteType.ACTIVITY, PhotoSelectActivity.class, "/gallery/select/", "gallery", null, -1, Integer.MIN_VALUE));
    atlas.put("/gallery/usericon/preview", RouteMeta.build(RouteType.ACTIVITY, UserIconPreviewActivity.class, "/gallery/usericon/preview", "gallery", null, -1, Integer.MIN_VALUE));
  }
}
