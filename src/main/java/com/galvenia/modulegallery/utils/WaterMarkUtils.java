/*
 * Builds watermark text from the stored user's nickname and phone, decodes the image file at the
 * given path, and has BitmapUtil draw the text onto it. Both methods share these steps. One
 * returns the marked bitmap; the other encodes it as PNG bytes.
 */
package com.galvenia.modulegallery.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvenia.librarycommon.utils.BitmapUtil;
import com.galvenia.librarycommon.utils.StringUtils;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;

import java.io.ByteArrayOutputStream;

public class WaterMarkUtils {
    public static byte[] getWaterMarkBitMapBytesByPath(String filePath){
        String nickName = NetworkUserSpUtil.getInstanse().getNickName();
        String phone = NetworkUserSpUtil.getInstanse().getPhone();
        // Joins the result of subForeString on the nickname with 4 and the result of subLastString
        // on the phone with 4 into one string, with no separator.
        String watermark = StringUtils.subForeString(nickName,4) + StringUtils.subLastString(phone, 4);
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Bitmap waterBitmap = BitmapUtil.drawBitMapWaterMark(bitmap, watermark);
        // PNG is lossless, so the quality value 100 has no effect on the output.
        waterBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

        return bos.toByteArray();
    }

    /**
     * Same steps as the method above, but the bitmap is returned without encoding.
     */
    public static Bitmap getWaterMarkBitMapByPath(String filePath){
        String nickName = NetworkUserSpUtil.getInstanse().getNickName();
        String phone = NetworkUserSpUtil.getInstanse().getPhone();
        String watermark = StringUtils.subForeString(nickName,4) + StringUtils.subLastString(phone, 4);
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        return BitmapUtil.drawBitMapWaterMark(bitmap, watermark);
    }
}
