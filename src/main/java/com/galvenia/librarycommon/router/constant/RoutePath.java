/*
 * Route path constants grouped by kind. Each path is its group root plus a suffix, so
 * SERVICE_CAMERA is "/service/cameraService".
 */
package com.galvenia.librarycommon.router.constant;

public interface RoutePath {
    interface Service{
        String SERVICE = "/service";

        // 录音服务
        String SERVICE_RECORD = SERVICE + "/recordService";
        // 商店服务
        String SERVICE_MARKET = SERVICE + "/market";
        // 相机图片选择服务
        String SERVICE_CAMERA = SERVICE + "/cameraService";
        // 下载文件服务
        String SERVICE_DOWNLOAD_FILE = SERVICE + "/downloadFile";
    }

    interface TBS{
        String TBS = "/tbs";

        // 文件查看
        String TBS_FILE_VIEW = TBS + "/tbsFileView";
    }
}
