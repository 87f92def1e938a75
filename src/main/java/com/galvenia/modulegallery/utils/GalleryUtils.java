/*
 * Builds the gallery's album lists from the Android MediaStore and keeps them in static caches.
 * The photo and video scans each produce folder lists led by an all-items folder with id 0. The
 * photo scan also appends an encrypted cabinet with id 1 that holds files whose path contains
 * ".SM9". The combined call merges both scans by folder id, sorts each folder newest first and
 * keeps the cabinet last in allCacheFolderList. The encrypt and decrypt hooks then move one item
 * between folders of that cached list by position, so they rely on index 0 being the all folder
 * and the last index being the cabinet.
 */
package com.galvenia.modulegallery.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.imp.Consumer;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.modulegallery.R;
import com.galvenia.modulegallery.model.PhotoFolderInfo;
import com.galvenia.modulegallery.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class GalleryUtils {

    /**
     * Folder id given to the encrypted cabinet. The merge step moves the folder with id 1, the
     * same value written as a literal, to the end of the combined list.
     */
    private static final int ENCRY_CABINE_ID = 1;

    private static final String DESC = "DESC";

    private static final String TAG = GalleryUtils.class.getSimpleName();
    /**
     * Result of the last photo scan: the all folder first, then one folder per bucket in order of
     * first appearance, then the cabinet. A size of 2 or less means no bucket was found, and the
     * photo scan treats that as a cache miss.
     */
    public static List<PhotoFolderInfo> cachePhotoFolderList = new ArrayList<>();
    /**
     * Result of the last video scan: the all folder first, then one folder per bucket. A size of 1
     * or less is treated as a miss.
     */
    public static List<PhotoFolderInfo> cacheVideoFolderList = new ArrayList<>();
    /**
     * Merged photo and video folders with the cabinet last; encryPhotoSucess and decryPhotoSucess
     * edit this list in place by index.
     */
    public static List<PhotoFolderInfo> allCacheFolderList = new ArrayList<>();

    /**
     * Passes the merged album list to callback, rescanning when asked or when the cache holds no
     * more than two folders. On a rescan both per-type scans get the same refresh flag, so with
     * isrefresh false either may answer from its own cache. On a rescan callback gets the new
     * list, but on a cache hit it gets the live allCacheFolderList, so a caller that keeps it sees
     * later in-place edits. The work runs on the calling thread, holding the class lock.
     */
    public static synchronized void executeGetAllPhotoVideoFolder(Context context,boolean isrefresh,Consumer<List<PhotoFolderInfo>> callback){
        if( isrefresh || allCacheFolderList == null || allCacheFolderList.size()<=2){
            List<PhotoFolderInfo> photoList =  executeGetAllPhotoFolder(context,isrefresh ,null);
            List<PhotoFolderInfo> videoList = executeGetAllVideoFolder(context,isrefresh,null);
            List<PhotoFolderInfo> list = new ArrayList<>();
            // These copies keep the merge from touching the lists held by the per-type caches; the
            // folder objects inside them are still shared.
            ArrayList<PhotoFolderInfo> photoList1 = new ArrayList<>(photoList);
            ArrayList<PhotoFolderInfo> videoList1 = new ArrayList<>(videoList);

            list.addAll(photoList1);
            list.addAll(videoList1);

            // Folders with the same id from both scans become one. For example, the photo all
            // folder with 3 items and the video all folder with 2 become one folder 0 with 5
            // items, named as the photo one.
            List<PhotoFolderInfo> mergeNewList = getMergeNewList(list);

            for (PhotoFolderInfo photoFolderInfo: mergeNewList){
                if(photoFolderInfo.getPhotoList() != null && !photoFolderInfo.getPhotoList().isEmpty()){
                    List<PhotoInfo> photoList2 = photoFolderInfo.getPhotoList();

                    //排序
                    Collections.sort(photoList2,(o1, o2) -> {
                        Long time = o1.getTime();
                        Long o2Time = o2.getTime();
                        return o2Time.compareTo(time);
                    });
                    photoFolderInfo.setCoverPhoto(photoList2.get(0));
                }
            }

            for (PhotoFolderInfo photoFolderInfo: mergeNewList){
                // Moves the cabinet to the end so that size - 1 addresses it in the encrypt and
                // decrypt hooks. The break is required: after the remove and add, the for-each
                // iterator would throw ConcurrentModificationException on its next step.
                if(photoFolderInfo.getFolderId() == 1){
                    mergeNewList.remove(photoFolderInfo);
                    mergeNewList.add(photoFolderInfo);
                    break;
                }
            }

            // The contents are replaced rather than the field reassigned, so anyone holding
            // allCacheFolderList keeps seeing current data.
            allCacheFolderList.clear();
            allCacheFolderList.addAll(mergeNewList);
            Applog.print(TAG+"  executeGetAllPhotoVideoFolder list size:"+mergeNewList.size());

            if(callback != null ){
                callback.accept(mergeNewList);
            }
        }else{
            Applog.print(TAG+"  executeGetAllPhotoVideoFolder from cache");
            if(callback != null ){
                callback.accept(allCacheFolderList);
            }
        }
    }

    /**
     * Merges folders by id, keeping the order in which each id first appears. A duplicate id
     * yields a fresh folder with the first folder's id, name, cover and encrypt flag. Its new list
     * holds the first folder's items followed by the second's, so both source lists stay
     * unchanged; both lists must be non-null. A folder seen only once is stored as the same
     * object.
     */
    private static List<PhotoFolderInfo> getMergeNewList(List<PhotoFolderInfo> list) {

        LinkedHashMap<Integer, PhotoFolderInfo> mergeMap = new LinkedHashMap<Integer, PhotoFolderInfo>();

        for (PhotoFolderInfo photoFolderInfo : list) {
            int folderId = photoFolderInfo.getFolderId();
            if (mergeMap.containsKey(folderId)){
                PhotoFolderInfo info1 = mergeMap.get(folderId);
                ArrayList<PhotoInfo> photoList1 = new ArrayList<>(info1.getPhotoList());
                photoList1.addAll(new ArrayList<>(photoFolderInfo.getPhotoList()));

                PhotoFolderInfo photoFolderInfo1 = new PhotoFolderInfo();
                photoFolderInfo1.setFolderId(info1.getFolderId());
                photoFolderInfo1.setFolderName(info1.getFolderName());
                photoFolderInfo1.setCoverPhoto(info1.getCoverPhoto());
                photoFolderInfo1.setEncrypt(info1.isEncrypt());
                photoFolderInfo1.setPhotoList(photoList1);
                mergeMap.put(folderId, photoFolderInfo1);
            } else {
                mergeMap.put(folderId, photoFolderInfo);
            }
        }
        List<PhotoFolderInfo> photoFolderInfoList = new ArrayList<>();
        for (Integer folderId : mergeMap.keySet()) {
            photoFolderInfoList.add(mergeMap.get(folderId));
        }
        return photoFolderInfoList;
    }

    /**
     * Scans MediaStore images into folders, or returns the photo cache when it holds real buckets
     * and no refresh is asked. A fresh result is both returned and passed to callback; on a cache
     * hit both get the live cachePhotoFolderList. Any exception during the scan is logged, and the
     * folders built so far are still returned and cached.
     */
    public static synchronized List<PhotoFolderInfo> executeGetAllPhotoFolder(Context context,boolean isrefresh, Consumer<List<PhotoFolderInfo>> callback) {
        Applog.print(TAG+"  getAllPhotoFolder start:"+ SystemClock.currentThreadTimeMillis());
        if(isrefresh || cachePhotoFolderList == null || cachePhotoFolderList.size()<=2){
            List<PhotoFolderInfo> folderList = new ArrayList<>();
            final String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATA};
            final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
            final ArrayList<PhotoFolderInfo> photoFolderList = new ArrayList<>();
            HashMap<Integer, PhotoFolderInfo> photoFolderMap = new HashMap<>();
            // The all folder, id 0, always sits first and collects every non-encrypted photo.
            final PhotoFolderInfo allPhotoFolder = new PhotoFolderInfo();
            allPhotoFolder.setFolderId(0);
            allPhotoFolder.setEncrypt(false);
            allPhotoFolder.setFolderName(context.getResources().getString(R.string.all_pics));
            allPhotoFolder.setPhotoList(new ArrayList<>());
            photoFolderList.add(0,allPhotoFolder);
            // The cabinet collects encrypted photos; it is appended only after the scan so that it
            // ends up last.
            final PhotoFolderInfo encryPhotoFolder = new PhotoFolderInfo();
            encryPhotoFolder.setFolderId(ENCRY_CABINE_ID);
            encryPhotoFolder.setEncrypt(true);
            encryPhotoFolder.setFolderName(context.getResources().getString(R.string.encry_cabine));
            encryPhotoFolder.setPhotoList(new ArrayList<>());
            Cursor cursor = null;
            try {
                // Rows come sorted by DATE_TAKEN descending, so the first photo kept for a folder
                // is its newest and can serve as the cover without a later sort.
                cursor = MediaStore.Images.Media.query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, "", null, orderBy);
                if (cursor != null) {
                    int bucketDisplayNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                    while (cursor.moveToNext()) {
                        int bucketId = cursor.getInt(bucketIdIndex);
                        String bucketDisplayName = cursor.getString(bucketDisplayNameIndex);

                        int pathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        int photoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        String path = cursor.getString(pathIndex);
                        long time = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                        File _file = new File(path);
                        // Rows whose file is missing or empty on disk are skipped, so MediaStore
                        // entries for deleted files never reach the lists.
                        if (!_file.exists() || _file.length() <= 0) {
                            continue;
                        }
                        PhotoInfo photoInfo = new PhotoInfo();
                        photoInfo.setType(PhotoInfo.PHOTO);
                        photoInfo.setFolderId(bucketId);
                        photoInfo.setPhotoId(photoId);
                        // A path containing .SM9 marks an encrypted file.
                        if(path.contains(".SM9")){
                            photoInfo.setEncry(true);
                        }
                        photoInfo.setPhotoPath(path);
                        photoInfo.setTime(time);

                        // Encrypted photos go to the cabinet only. Their bucket still gets a
                        // folder with no cover and without the photo, so the album stays listed
                        // even when it holds only encrypted files. A later plain photo in that
                        // bucket finds the folder already made, so the cover stays null.
                        if(photoInfo.isEncry()){
                            encryPhotoFolder.getPhotoList().add(photoInfo);
                            PhotoFolderInfo _folder = photoFolderMap.get(bucketId);
                            if(_folder == null){
                                _folder = new PhotoFolderInfo();
                                _folder.setPhotoList(new ArrayList<>());
                                _folder.setFolderId(bucketId);
                                _folder.setEncrypt(false);
                                _folder.setFolderName(bucketDisplayName);
                                _folder.setCoverPhoto(null);
                                photoFolderMap.put(bucketId,_folder);
                                photoFolderList.add(_folder);
                            }
                        }else{
                            // Given the query order, the first plain photo seen is the newest one.
                            if(allPhotoFolder.getCoverPhoto() == null){
                                allPhotoFolder.setCoverPhoto(photoInfo);
                            }
                            allPhotoFolder.getPhotoList().add(photoInfo);

                            PhotoFolderInfo _folder = photoFolderMap.get(bucketId);
                            if(_folder == null){
                                _folder = new PhotoFolderInfo();
                                _folder.setPhotoList(new ArrayList<>());
                                _folder.setFolderId(bucketId);
                                _folder.setEncrypt(false);
                                _folder.setFolderName(bucketDisplayName);
                                _folder.setCoverPhoto(photoInfo);
                                photoFolderMap.put(bucketId,_folder);
                                photoFolderList.add(_folder);
                            }

                            _folder.getPhotoList().add(photoInfo);
                        }
                    }
                }
            } catch (Exception e) {
                // Failures are only logged; the method carries on and caches what it gathered.
                Applog.print(TAG+" getAllPhotoFolder error msg:"+e.getMessage());
                LogFinalUtils.logForException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // The cabinet object itself is placed in the list, so the files added to it next also
            // appear in the returned and cached lists.
            photoFolderList.add(encryPhotoFolder);

            folderList.addAll(photoFolderList);


            // Adds .SM9 files found through the Files table that the image scan did not list,
            // matched by full path.
            getAllEncryptedImagesFromFiles(context,encryPhotoFolder);

            cachePhotoFolderList.clear();
            cachePhotoFolderList.addAll(folderList);
            Applog.print(TAG+" cache photo size:"+ cachePhotoFolderList.size());
            Applog.print(TAG+"  getAllPhotoFolder end:"+ SystemClock.currentThreadTimeMillis());

            if(callback != null){
                callback.accept(folderList);
            }

            return folderList;
        }else {
            Applog.print(TAG+"  getAllPhotoFolder from cache");
            if(callback != null){
                callback.accept(cachePhotoFolderList);
            }
            return cachePhotoFolderList;
        }
    }




    /**
     * Scans MediaStore videos like the photo scan, but with no cabinet: encrypted videos are
     * dropped entirely. A cache size of 1 or less, only the all folder, counts as a miss. Results,
     * cache hits and failures are handled as in the photo scan.
     */
    public static synchronized List<PhotoFolderInfo> executeGetAllVideoFolder(Context context, boolean isrefresh,Consumer<List<PhotoFolderInfo>> callback) {
        Applog.print(TAG+"  executeGetAllVideoFolder start:"+ SystemClock.currentThreadTimeMillis());
        if(isrefresh || cacheVideoFolderList == null || cacheVideoFolderList.size()<=1){
            final String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,MediaStore.Video.Media.DATE_MODIFIED,MediaStore.Video.Media.BUCKET_ID,MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
            Cursor cursor = null;
            List<PhotoFolderInfo> folderList = new ArrayList<>();
            HashMap<Integer, PhotoFolderInfo> photoFolderMap = new HashMap<>();

            // This folder has the same id 0 as the photo all folder and takes the same name, so
            // the merge joins the two.
            final PhotoFolderInfo allPhotoFolder = new PhotoFolderInfo();
            allPhotoFolder.setFolderId(0);
            allPhotoFolder.setEncrypt(false);
            allPhotoFolder.setFolderName(context.getResources().getString(R.string.all_pics));
            allPhotoFolder.setPhotoList(new ArrayList<>());
            folderList.add(0,allPhotoFolder);
            try {
                // Rows come sorted by DATE_MODIFIED descending, so the first video kept in a
                // folder is the most recently modified and becomes its cover.
                cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
                Applog.print(TAG+"  cursor:"+cursor);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));// 视频的id
                        String videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));// 视频的路径路径
                        long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));// 视频时长
                        int bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                        String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                        Applog.print(TAG+"  bucketId:"+bucketId);
                        long time = 0;
                        int timeIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
                        // DATE_MODIFIED is in seconds, while the image scan stores DATE_TAKEN in
                        // milliseconds. Multiplying by 1000L puts both on one scale for the merged
                        // sort, e.g. 1500 becomes 1500000, and doing it in long arithmetic avoids
                        // int overflow. A missing column leaves time at 0, which sorts last.
                        if(timeIndex != -1){
                            time = cursor.getInt(timeIndex) * 1000L;
                        }else{
                            time = 0;
                        }
                        Applog.systemOut(TAG+" executeGetAllVideoFolder time:"+time);
                        Log.i("index","foldid:"+bucketId);
                        File _file = new File(videoPath);
                        if (!_file.exists() || _file.length() <= 0) {
                            continue;
                        }
                        PhotoInfo videoInfo = new PhotoInfo();
                        videoInfo.setType(PhotoInfo.VIDEO);
                        videoInfo.setFolderId(bucketId);
                        videoInfo.setPhotoId(videoId);
                        videoInfo.setPhotoPath(videoPath);
                        videoInfo.setTime(time);
                        videoInfo.setDuration(duration);
                        if(videoPath.contains(".SM9")){
                            videoInfo.setEncry(true);
                        }

                        // Only plain videos are kept; an .SM9 video is read but added to no
                        // folder.
                        if(!videoInfo.isEncry()){
                            if(allPhotoFolder.getCoverPhoto() == null){
                                allPhotoFolder.setCoverPhoto(videoInfo);
                            }
                            allPhotoFolder.getPhotoList().add(videoInfo);

                            PhotoFolderInfo _folder = photoFolderMap.get(bucketId);
                            if(_folder == null){
                                _folder = new PhotoFolderInfo();
                                _folder.setPhotoList(new ArrayList<>());
                                _folder.setFolderId(bucketId);
                                _folder.setEncrypt(false);
                                _folder.setFolderName(bucketName);
                                _folder.setCoverPhoto(videoInfo);
                                photoFolderMap.put(bucketId,_folder);
                                folderList.add(_folder);
                            }

                            _folder.getPhotoList().add(videoInfo);
                        }
                    }
                }
            } catch (Exception e) {
                LogFinalUtils.logForException(e);
                Applog.print(TAG+" executeGetAllVideoFolder error msg:"+e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // The cache receives the contents of this list, so the returned list and the cache are
            // separate list objects.
            List<PhotoFolderInfo> folderList1 = new ArrayList<>(folderList);

            cacheVideoFolderList.clear();
            cacheVideoFolderList.addAll(folderList1);
            Applog.print(TAG+" cache video size:"+ cacheVideoFolderList.size());
            Applog.print(TAG+"  executeGetAllVideoFolder end:"+ SystemClock.currentThreadTimeMillis());
            if(callback != null){
                callback.accept(folderList1);
            }
            return folderList1;
        }else{
            Applog.print(TAG+"  cacheVideoFolderList from cache");
            if(callback != null){
                callback.accept(cacheVideoFolderList);
            }
            return cacheVideoFolderList;
        }
    }

    /**
     * Moves an item that was just encrypted into the cabinet within the cached merged list. It
     * leaves the all folder at index 0, goes to the front of the cabinet at the last index, then
     * leaves its own album, found by folder id. Nothing happens when the merged cache is empty.
     */
    public static synchronized void encryPhotoSucess(PhotoInfo photoInfo) {
        int size = allCacheFolderList.size();
        if(size > 0){
            //移除默认相册
            removePhotoInfo(false,0,photoInfo);
            //最后保持密匙柜
            addPhotoInfo(true,size - 1,photoInfo);
            // The album holding the photo's folder id must be present, since a miss returns the
            // list size and the get inside removePhotoInfo then throws IndexOutOfBoundsException.
            int albumIndex = getPhotoFolderIndex(photoInfo);
            removePhotoInfo(false,albumIndex,photoInfo);
        }
    }

    /**
     * Inserts the item at the front of the folder at index. The cabinet's cover is set to null;
     * any other folder takes the item as its cover, which keeps the newest-first order.
     */
    private static synchronized void addPhotoInfo(boolean isEncryCabine,int index, PhotoInfo photoInfo){
        int changeIndex = index;

        allCacheFolderList.get(changeIndex).getPhotoList().add(0,photoInfo);
        if(isEncryCabine){
            allCacheFolderList.get(changeIndex).setCoverPhoto(null);
        }else{
            allCacheFolderList.get(changeIndex).setCoverPhoto(photoInfo);
        }
    }

    /**
     * Removes the item from the folder at index through the list's equals-based remove. For a
     * non-cabinet folder the cover becomes the new first item. If the folder is now empty, the old
     * cover is left as it was.
     */
    private static synchronized void removePhotoInfo(boolean isEncryCabine,int index, PhotoInfo photoInfo){
        int changeIndex = index;
        allCacheFolderList.get(changeIndex).getPhotoList().remove(photoInfo);

        if(!isEncryCabine){
            List<PhotoInfo> photoList = allCacheFolderList.get(changeIndex).getPhotoList();
            if(photoList != null && photoList.size()>0){
                allCacheFolderList.get(changeIndex).setCoverPhoto(photoList.get(0));
            }
        }
    }

    /**
     * Reverses encryPhotoSucess: the item goes to the front of the all folder and of its album,
     * each taking it as cover, and leaves the cabinet, whose cover is not touched. Nothing happens
     * on an empty cache.
     */
    public static synchronized void decryPhotoSucess(PhotoInfo photoInfo) {
        int size = allCacheFolderList.size();
        if(size > 0){
            addPhotoInfo(false,0,photoInfo);
            removePhotoInfo(true,size - 1,photoInfo);
            int albumIndex = getPhotoFolderIndex(photoInfo);
            addPhotoInfo(false,albumIndex,photoInfo);
        }
    }

    /**
     * A linear scan for the first folder whose id equals the item's folder id. With no match the
     * result is allCacheFolderList.size(), one past the last index; for example, a five-folder
     * list gives 5.
     */
    public static synchronized int getPhotoFolderIndex(PhotoInfo photoInfo){
        int albumIndex = 0;
        for(PhotoFolderInfo photo:allCacheFolderList){
            if(photo.getFolderId() == photoInfo.getFolderId()){
                break;
            }else{
                albumIndex++;
            }
        }
        return albumIndex;
    }

    /**
     * Points the MediaStore Files row whose DATA equals the old path to the new path, then asks
     * the media scanner to index the new file. Passing the old path through File normalizes it,
     * for example by dropping a trailing separator, before the exact match. Errors are logged and
     * then rethrown to the caller.
     */
    public static synchronized void updatePhoto(String templocalUrl,String newlocalUrl) throws Exception {
        try {
            ContentValues newValues = new ContentValues();
            newValues.put(MediaStore.Images.Media.DATA, newlocalUrl);
            LibraryCommonManager.appContext.getContentResolver().update(MediaStore.Files.getContentUri("external"), newValues, MediaStore.Images.Media.DATA + " = ?", new String[]{new File(templocalUrl).toString()});
            GalleryUtils.scanFileAsync(newlocalUrl);
        } catch (Exception error) {
            LogFinalUtils.logForException(error);
            throw  error;
        }
    }

    /**
     * Broadcasts a scan request for one file through the application context kept by
     * LibraryCommonManager. The call returns at once and the scan happens outside this method.
     */
    public static void scanFileAsync(String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        LibraryCommonManager.appContext.sendBroadcast(scanIntent);
    }


    //============================================获取手机中加密图片
    private static void getAllEncryptedImagesFromFiles(Context context,PhotoFolderInfo folderInfo) {
        // Adds to folderInfo every file in the MediaStore Files table whose path contains .SM9 and
        // that the folder does not already hold, comparing full paths. The new items carry only a
        // path and the encrypted flag, with no id, folder id or time. A null folder returns at
        // once. A null cursor or an exception ends the scan, and the items already added stay in
        // the folder.
        Applog.print(TAG+"  getAllEncryptedImagesFromFiles");
        if (folderInfo == null) {
            return;
        }
        List<PhotoInfo> photoList = folderInfo.getPhotoList();
        String[] projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.MIME_TYPE,};

        String selection = "mime_type= ?  or mime_type = ?  or mime_type = ?  or mime_type = ?  or mime_type = ? ";
        String[] selectionArgs = new String[]{"image/jpeg", "image/png",};
        String orderBy = MediaStore.Files.FileColumns.DATE_MODIFIED + " desc";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, orderBy);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                //判断是否是加密图片
                if (path.contains(".SM9")) {
                    //是否存在
                    boolean isIn = false;
                    // Each row is checked against the whole folder, so cost grows with rows times
                    // cabinet size.
                    for (PhotoInfo tmpInfo : photoList) {
                        if (tmpInfo.getPhotoPath().equals(path)) {
                            isIn = true;
                            break;
                        }
                    }
                    if (!isIn) {
                        //不存在
                        Applog.systemOut("-----getAllEncryptedImagesFromFiles--- " + path);
                        PhotoInfo info = new PhotoInfo();
                        info.setPhotoPath(path);
                        info.setEncry(true);
                        photoList.add(info);
                    }
                }
            }
        } catch (Exception e) {
            Applog.print(TAG+"  getAllEncryptedImagesFromFiles error msg:"+e.getMessage());
        }  finally {
            if (cursor != null) {
                cursor.close();
            }
        }


    }
}
