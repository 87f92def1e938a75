/*
 * Encrypts and decrypts files with a 16-byte AES key from FileSpUtils, using AES/CBC/PKCS5Padding
 * and a layout of a 16-byte IV followed by the ciphertext, and turns such files into bitmaps,
 * streams, byte arrays or plain files. The SM9 methods first decrypt a locally AES-encrypted file
 * through getDecrtptFileByte and then pass the plaintext to SecurityEngine in two calls: the
 * first, with no output buffer, fills a size slot, and the second writes the ciphertext.
 * decryptFile runs the reverse path and re-encrypts the SM9 plaintext locally through
 * setFileEncrypt(byte[], String). The other helpers read media frames, build thumbnails, measure
 * images and Base64-encode bitmaps. Every AES method fetches the key anew, so a file written by
 * one method decrypts in another only while the stored key is unchanged.
 */
package com.galvenia.librarysecurityengine.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;

import com.velrolor.SecurityEngine;
import com.velrolor.SecurityEngineException;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.Base64;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarysecurityengine.cipher.CryptUtils;
import com.galvenia.librarysecurityengine.sp.FileSpUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * desc   : 文件图片加密解密工具类
 */
public class SecurityFileUtil {
    
    /**
     * Reads the whole file into memory, takes the first 16 bytes as the IV, AES-decrypts the rest
     * and decodes the result as an image. Any failure is logged and yields null. This includes a
     * file shorter than 16 bytes, where the array copy throws, and a wrong key or bad padding.
     * BitmapFactory also returns null for bytes that are not an image.
     */
    public static Bitmap getDecrtptFileBitmap(String path) {
        //判断是否是加密文件
        try {
            FileInputStream fileIS = new FileInputStream(path);
            BufferedInputStream bufIS = new BufferedInputStream(fileIS);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len = 4096;
            byte b[] = new byte[len];
            // read returns -1 at end of stream. Each pass copies only the len bytes actually read,
            // so the last partial chunk carries no stale bytes from earlier reads.
            while ((len = bufIS.read(b)) > -1) {
                baos.write(b, 0, len);
            }
            byte[] data = baos.toByteArray();
            bufIS.close();

            byte[] key = FileSpUtils.getInstanse().getKeyFileReandomNumber();//密钥

            byte[] iv = new byte[16];//构建
            // The split happens before the key checks, so a short file fails here even when the
            // key is also missing.
            System.arraycopy(data, 0, iv, 0, 16);
            byte[] encryptedData = new byte[data.length - 16];
            System.arraycopy(data, 16, encryptedData, 0, data.length - 16);

            if (key == null) {
                Applog.systemOut("Key is null");
                return null;
            }

            // AES-128 needs exactly 16 key bytes. A 24- or 32-byte key is also refused here and
            // never reaches the cipher.
            if (key.length != 16) {
                Applog.systemOut("Key's length is not 16 bits");
                return null;
            }
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            // Decryption needs the same key and the file's own IV that encryption used. Otherwise
            // doFinal fails the PKCS5 padding check or returns wrong bytes.
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            try {
                byte[] decrtptKeyByte = cipher.doFinal(encryptedData);
                return BitmapFactory.decodeByteArray(decrtptKeyByte, 0, decrtptKeyByte.length);
            } catch (Exception e) {
                LogFinalUtils.logForException(e);
            } finally {
                bufIS.close();
                baos.close();
            }
        } catch (Exception e1) {
            LogFinalUtils.logForException(e1);
        }
        return null;
    }

    /**
     * sm9加密文件
     *
     * @param keyId   密钥ID
     * @param path    待加密的文件路径
     * @param fileDir 加密后字节写入的文件所在的文件夹
     * @return true 表示加密成功，否则表示加密失败
     */
    public static boolean sm9EncryptASFile(String keyId, String path, String fileDir) {
        // The output name is the input file name plus .SM9 inside fileDir. fileDir is concatenated
        // directly, so it needs its trailing separator. Example: path /data/a/photo.jpg with
        // fileDir /out/ gives /out/photo.jpg.SM9. A path without '/' gets a name built from
        // DateUtil.getRealTime() plus .jpg.SM9.
        String savePath = "";
        int index = path.lastIndexOf("/");
        if (index == -1) {
            savePath = fileDir + DateUtil.getRealTime() + ".jpg" + ".SM9";
        } else {
            savePath = fileDir + path.substring(index + 1) + ".SM9";
        }
        // The input is a locally AES-encrypted file and is decrypted to plaintext first. A null
        // result ends the method with false before the engine is called. That covers a short file,
        // an unusable key and a read error.
        byte[] decrtptFileByte = getDecrtptFileByte(path);
        if (decrtptFileByte == null) {
            return false;
        }
        int inputLen = decrtptFileByte.length;
        int[] size = new int[1];
        size[0] = 0;
        try {
            SecurityEngine engine = SecurityEngine.getInstance();
            // This call passes a null output buffer and is used only to get the ciphertext length
            // in size[0]. That length sizes cipherData for the second, real call.
            engine.SM9P7DataEncrypt(keyId, decrtptFileByte, inputLen, null, size);
            byte[] cipherData = new byte[size[0]];
            engine.SM9P7DataEncrypt(keyId, decrtptFileByte, inputLen, cipherData, size);
            // Opened without append, so an existing file at savePath is overwritten. Only engine
            // and I/O exceptions are caught; any other runtime exception reaches the caller.
            FileOutputStream fos = new FileOutputStream(savePath, false);
            try {
                fos.write(cipherData, 0, cipherData.length);
            } finally {
                fos.close();
            }
            return true;
        } catch (SecurityEngineException e) {
            LogFinalUtils.logForException(e);
        } catch (FileNotFoundException e) {
            LogFinalUtils.logForException(e);
        } catch (IOException e) {
            LogFinalUtils.logForException(e);
        }
        return false;
    }

    /**
     * 设置文件加密
     **/
    public static void setFileEncrypt(String path, String savePath) {
        // Encrypts the file at path and writes IV plus ciphertext to savePath. The whole input is
        // read before savePath is cleared, so path and savePath may be the same file. Failures are
        // logged and the method returns without a result. If the failure comes before the clearing
        // step, savePath is left as it was.
        try {
            FileInputStream fileIS = new FileInputStream(path);
            BufferedInputStream bufIS = new BufferedInputStream(fileIS);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len = 4096;
            byte b[] = new byte[len];
            while ((len = bufIS.read(b)) > -1) {
                baos.write(b, 0, len);
            }
            byte[] data = baos.toByteArray();
            bufIS.close();

            byte[] key = FileSpUtils.getInstanse().getKeyFileReandomNumber();//密钥
            String randomIV = CryptUtils.getStringRandom(16);//随机向量

            if (key == null) {
                Applog.info("--------Key is null-------");
                return;
            }
            if (key.length != 16) {
                Applog.info("---------Key's length is not 16 bits--------");
                return;
            }
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // AES/CBC accepts only a 16-byte IV, so init throws unless randomIV encodes to 16
            // bytes. This keeps the IV prefix the same length that the decrypt methods strip off.
            IvParameterSpec ivSpec = new IvParameterSpec(randomIV.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encryptedData = cipher.doFinal(data);
            byte[] randomIVs = randomIV.getBytes();
            //清除图片原有的文件内容
            clearInfoForFile(savePath);
            // Append mode is correct here only because savePath was just emptied. Without the
            // clearing step, old bytes would sit ahead of the IV, and the decrypt methods would
            // read them as the IV.
            FileOutputStream fos = new FileOutputStream(savePath, true);
            try {
                //RandomIV + EncryptedData
                fos.write(randomIVs, 0, randomIVs.length);
                fos.write(encryptedData, 0, encryptedData.length);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * 清除文件内容
     **/
    private static void clearInfoForFile(String fileName) {
        // A FileWriter opened without append truncates the file to zero length, and writing the
        // empty string adds nothing. An IOException is only printed, and setFileEncrypt then goes
        // on appending to whatever the file still holds.
        File file = new File(fileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write("");
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置文件解密（解密到内存中）
     **/
    public static InputStream getDecrtptFile(String filePath) {
        // Decrypts the whole file into memory and returns it as a ByteArrayInputStream, so callers
        // hold no file handle afterwards. null means the file is too short, no usable key exists
        // or decryption failed.
        try {
            Applog.systemOut("SecurityFileUtil  start:" + filePath);
            Applog.info("SecurityFileUtil  start:" + filePath);
            File file = new File(filePath);
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            //拿出key对文件进行解密
            int lenght = (int) raf.length();
            // A file under 16 bytes cannot hold the IV prefix and is rejected before any key
            // lookup. Example: a 10-byte file returns null here, while a 48-byte file gives 16 IV
            // bytes and 32 ciphertext bytes.
            if (lenght < 16) {
                raf.close();
                return null;
            }
            //读取Randomiv
            byte[] randoIV = new byte[16];//构建
            raf.read(randoIV);
            raf.seek(16);
            //读取加密数据
            byte[] encryptedData = new byte[lenght - 16];
            raf.read(encryptedData);
            raf.close();
            //获取密钥
            byte[] key = FileSpUtils.getInstanse().getKeyFileReandomNumber();//密钥
            if (key == null) {
                Applog.systemOut("Key is null");
                return null;
            }

            if (key.length != 16) {
                Applog.systemOut("Key's length is not 16 bits");
                return null;
            }
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivSpec = new IvParameterSpec(randoIV);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            try {
                byte[] decrtptKeyByte = cipher.doFinal(encryptedData);
                Applog.systemOut("SecurityFileUtil  end:");
                Applog.info("SecurityFileUtil  end:");
                return new ByteArrayInputStream(decrtptKeyByte);
            } catch (Exception e) {
                LogFinalUtils.logForException(e);
            } finally {
                raf.close();
            }
        } catch (Exception e1) {
            LogFinalUtils.logForException(e1);
        }
        return null;
    }

    /**
     * 读取图片字节，进行解密操作
     **/
    public static byte[] getDecrtptFileByte(String path) {
        // Works like getDecrtptFileBitmap but returns the raw plaintext. Each failure, including a
        // file under 16 bytes, is logged and becomes null, which the SM9 methods treat as an
        // unusable input.
        try {
            FileInputStream fileIS = new FileInputStream(path);
            BufferedInputStream bufIS = new BufferedInputStream(fileIS);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len = 4096;
            byte b[] = new byte[len];
            while ((len = bufIS.read(b)) > -1) {
                baos.write(b, 0, len);
            }
            byte[] data = baos.toByteArray();
            bufIS.close();

            byte[] key = FileSpUtils.getInstanse().getKeyFileReandomNumber();//密钥

            byte[] iv = new byte[16];//构建
            System.arraycopy(data, 0, iv, 0, 16);
            byte[] encryptedData = new byte[data.length - 16];
            System.arraycopy(data, 16, encryptedData, 0, data.length - 16);

            if (key == null) {
                Applog.systemOut("--------Key is null--------");
                return null;
            }

            if (key.length != 16) {
                Applog.systemOut("--------Key's length is not 16 bits---------");
                return null;
            }
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(encryptedData);
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }
        return null;
    }

    /**
     * Unlike sm9EncryptASFile, the caller gives the exact savePath, and keyType goes to the engine
     * as given. The output is appended, so any bytes already in savePath stay ahead of the SM9
     * ciphertext.
     */
    public static void sm9EncryptASFileEx(String keyId, String keyType, String path, String savePath) throws IllegalArgumentException {
        byte[] decrtptFileByte = getDecrtptFileByte(path);
        int inputLen = decrtptFileByte == null ? 0 : decrtptFileByte.length;
        // An empty plaintext is rejected before the engine is called. Engine and I/O errors are
        // printed and rethrown as IllegalArgumentException.
        if (inputLen == 0) {
            throw new IllegalArgumentException("inputLen 0");
        }
        int[] size = new int[1];
        size[0] = 0;
        try {
            SecurityEngine engine = SecurityEngine.getInstance();
            engine.SM9P7DataEncryptEx(keyId, keyType, decrtptFileByte, inputLen, null, size);
            byte[] cipherData = new byte[size[0]];
            engine.SM9P7DataEncryptEx(keyId, keyType, decrtptFileByte, inputLen, cipherData, size);
            FileOutputStream fos = new FileOutputStream(savePath, true);
            try {
                fos.write(cipherData, 0, cipherData.length);
            } finally {
                fos.close();
            }
        } catch (SecurityEngineException e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Same flow and error handling as sm9EncryptASFileEx. encryptType, offset and length go to the
     * engine as given; offset and length are strings and are not checked here.
     */
    public static void sm9EncryptASFileEx3(String keyId, int encryptType, String offset,String length, String path, String savePath) throws IllegalArgumentException {
        byte[] decrtptFileByte = getDecrtptFileByte(path);
        int inputLen = decrtptFileByte == null ? 0 : decrtptFileByte.length;
        if (inputLen == 0) {
            throw new IllegalArgumentException("inputLen 0");
        }
        int[] size = new int[1];
        size[0] = 0;
        try {
            SecurityEngine engine = SecurityEngine.getInstance();
            engine.SM9P7DataEncryptEx3(keyId, encryptType, offset,length,decrtptFileByte, inputLen, null, size);
            byte[] cipherData = new byte[size[0]];
            engine.SM9P7DataEncryptEx3(keyId, encryptType, offset,length, decrtptFileByte, inputLen, cipherData, size);
            FileOutputStream fos = new FileOutputStream(savePath, true);
            try {
                fos.write(cipherData, 0, cipherData.length);
            } finally {
                fos.close();
            }
        } catch (SecurityEngineException e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 获取媒体文件的第一帧
     * */
    public static Bitmap getFileFirstFrame(String path) {
        // MediaMetadataRetriever is reached through reflection, so a missing class or method lands
        // in one of the catch blocks and the method returns null. The file at path is read as it
        // is, without AES decryption.
        Class<?> mClass = null;
        Object mInstance = null;
        try {
            mClass = Class.forName("android.media.MediaMetadataRetriever");
            mInstance = mClass.newInstance();

            Method setDataSource = mClass.getMethod("setDataSource", String.class);
            setDataSource.invoke(mInstance, path);
            // Above API level 9, an embedded picture is preferred when it decodes. Otherwise
            // getFrameAtTime() with no arguments returns a frame that the retriever chooses. Lower
            // levels use captureFrame instead.
            if (Build.VERSION.SDK_INT > 9) {
                // 优先使用内嵌图片，没有时取一帧
                Method getEmbeddedPicture = mClass.getMethod("getEmbeddedPicture");
                byte[] picture = (byte[]) getEmbeddedPicture.invoke(mInstance);
                if (picture != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
                    if (bitmap != null) {
                        return bitmap;
                    }
                }
                Method getFrameAtTime = mClass.getMethod("getFrameAtTime");
                return (Bitmap) getFrameAtTime.invoke(mInstance);
            } else {
                Method captureFrame = mClass.getMethod("captureFrame");
                Bitmap bitmap = (Bitmap) captureFrame.invoke(mInstance);
                return bitmap;
            }
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException is caught ahead of RuntimeException, its superclass; in the
            // other order its clause would be unreachable and fail to compile.
            LogFinalUtils.logForException(e);
        } catch (RuntimeException e) {
            LogFinalUtils.logForException(e);
        } catch (InstantiationException e) {
            LogFinalUtils.logForException(e);
        } catch (InvocationTargetException e) {
            LogFinalUtils.logForException(e);
        } catch (ClassNotFoundException t) {
            LogFinalUtils.logForException(t);
        } catch (NoSuchMethodException e) {
            LogFinalUtils.logForException(e);
        } catch (IllegalAccessException e) {
            LogFinalUtils.logForException(e);
        } finally {
            // release runs on every path once the instance exists, including after a successful
            // return. Its own failures are ignored, so they cannot replace the returned bitmap
            // with an exception.
            if (mInstance != null) {
                try {
                    Method release = mClass.getMethod("release");
                    release.invoke(mInstance);
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * 获取图片的缩略图
     */
    public static Bitmap getImageThumbnail(String imagePath) {
        // The first decode reads only the bounds, so outWidth and outHeight are filled without
        // allocating pixels. The second decode then subsamples by the smaller of the two ratios to
        // 250.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int h = options.outHeight;
        int w = options.outWidth;
        int beWidth = w / 250;
        int beHeight = h / 250;
        int be = 1;
        // Taking the smaller ratio keeps both sides at or above 250 after subsampling. Example:
        // 1000x3000 gives beWidth 4 and beHeight 12, so be is 4 and the decode is about 250x750
        // before cropping.
        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        // An image under 250 on either side gives a ratio of 0; for example 200x100 gives 0 and 0.
        // be then falls back to 1, which means no subsampling.
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        // extractThumbnail scales and center-crops to 250x250, and OPTIONS_RECYCLE_INPUT frees the
        // intermediate decoded bitmap.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 250, 250,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * 支持获取图片宽、高 比如Android大图片优化加载，将图片压缩， 需要读取图片高宽做计算
     */
    public static int[] getImageParamByIntsFile(String path) {
        // Decodes the full image at ARGB_8888 only to read its size, then recycles it. It returns
        // {width, height}, or null when the file does not decode. There is no bounds-only pass, so
        // memory use grows with the image.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] params = new int[2];
            params[0] = width;
            params[1] = height;
            bitmap.recycle();//释放掉内存
            return params;
        }
        return null;
    }

    /**
     * Decrypts an IV-prefixed AES file and writes the plaintext to saveFilePath, replacing any
     * existing content. Nothing is returned and failures are only printed through Applog, so
     * callers must check the output file themselves.
     */
    public static void getDecrtptSystemFile(String filePath, String saveFilePath) {
        try {
            FileInputStream fileIS = new FileInputStream(filePath);
            BufferedInputStream bufIS = new BufferedInputStream(fileIS);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len = 4096;
            byte b[] = new byte[len];
            while ((len = bufIS.read(b)) > -1) {
                baos.write(b, 0, len);
            }
            byte[] data = baos.toByteArray();
            bufIS.close();

            byte[] key = FileSpUtils.getInstanse().getKeyFileReandomNumber();//密钥

            byte[] iv = new byte[16];//构建
            System.arraycopy(data, 0, iv, 0, 16);
            byte[] encryptedData = new byte[data.length - 16];
            System.arraycopy(data, 16, encryptedData, 0, data.length - 16);

            if (key == null) {
                Applog.systemOut("Key is null");
                return;
            }

            if (key.length != 16) {
                Applog.systemOut("Key's length is not 16 bits");
                return;
            }
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            try {
                byte[] decrtptKeyByte = cipher.doFinal(encryptedData);
                // The output file is opened only after doFinal succeeds, so a wrong key or corrupt
                // input leaves saveFilePath as it was.
                File decryptFile = new File(saveFilePath);
                FileOutputStream decryptFos = new FileOutputStream(decryptFile);
                try {
                    decryptFos.write(decrtptKeyByte);
                    decryptFos.flush();
                } finally {
                    decryptFos.close();
                }
                bufIS.close();
            } catch (Exception e) {
                Applog.systemOut(e.toString());
            }
        } catch (Exception e1) {
            Applog.systemOut(e1.toString());
        }
    }

    /**
     * Compresses to JPEG at quality 50, so the result is lossy, then encodes the bytes with the
     * library Base64 helper. A null bitmap gives null. toByteArray still works after close because
     * closing a ByteArrayOutputStream has no effect.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encode(bitmapBytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads the whole SM9 ciphertext into memory and stores the plaintext AES-encrypted at
     * destFileName. No key ID is passed to the engine here. Only IOException and
     * SecurityEngineException are caught, and both give false.
     */
    public static boolean decryptFile(String srcFileName, String destFileName) {
        try {
            SecurityEngine engine = SecurityEngine.getInstance();
            FileInputStream fileIS = new FileInputStream(srcFileName);
            BufferedInputStream bufIS = new BufferedInputStream(fileIS);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len = 4096;
            byte b[] = new byte[len];
            while ((len = bufIS.read(b)) > -1) {
                baos.write(b, 0, len);
            }
            byte[] inBuf = baos.toByteArray();
            bufIS.close();
            int inLen = inBuf.length;
            int[] size = new int[1];
            size[0] = 0;
            // The call with a null buffer is used only to get the plaintext length in size[0],
            // which sizes outBuf for the real decryption.
            engine.SM9P7DataDecrypt(inBuf, inLen, null, size);
            byte[] outBuf = new byte[size[0]];
            engine.SM9P7DataDecrypt(inBuf, inLen, outBuf, size);
            // Turns the SM9 plaintext into a locally AES-encrypted file in the same
            // IV-plus-ciphertext layout. The result is true only when that file was written.
            boolean written = setFileEncrypt(outBuf, destFileName);
            baos.close();
            return written;
        } catch (IOException e) {
            LogFinalUtils.logForException(e);
        } catch (SecurityEngineException e) {
            LogFinalUtils.logForException(e);
        }
        return false;
    }

    /**
     * Appends the IV and ciphertext to savePath without emptying it first. The result matches the
     * 16-byte-IV layout only when savePath is absent or empty. Returns whether the file was
     * written.
     */
    public static boolean setFileEncrypt(byte[] data, String savePath) {
        try {
            // Key checks match the path-based overload: a null key or one that is not 16 bytes
            // returns false before anything is written. Any cipher or I/O exception is logged and
            // also returns false.
            byte[] key = FileSpUtils.getInstanse().getKeyFileReandomNumber();//密钥
            String randomIV = CryptUtils.getStringRandom(16);//随机向量

            if (key == null) {
                Applog.info("Key is null");
                return false;
            }
            if (key.length != 16) {
                Applog.info("Key's length is not 16 bits");
                return false;
            }
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV must encode to 16 bytes or init throws. The 16-byte prefix this writes is
            // what getDecrtptFile and the other decrypt methods read back as the IV.
            IvParameterSpec ivSpec = new IvParameterSpec(randomIV.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encryptedData = cipher.doFinal(data);
            byte[] randomIVs = randomIV.getBytes();
            FileOutputStream fos = new FileOutputStream(savePath, true);
            try {
                //RandomIV + EncryptedData
                fos.write(randomIVs, 0, randomIVs.length);
                fos.write(encryptedData, 0, encryptedData.length);
            } finally {
                fos.close();
            }
            return true;
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }
        return false;
    }
}
