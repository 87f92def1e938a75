/*
 * Glide model loader that turns an IPicture into an input stream of image bytes. The Factory hands
 * Glide a new ImageLoader, which creates one ImageDataFetcher per request; the fetcher picks its
 * source in loadData, Glide reads the returned stream, and cleanup closes it. A non-empty
 * thumbnail is decoded from Base64 in memory; otherwise the file goes to
 * SecurityFileUtil.getDecrtptFile, and the plain file is opened only when that gives null.
 */
package com.galvenia.modulegallery.glide;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.Base64;
import com.galvenia.librarysecurityengine.utils.SecurityFileUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * 自定义解密图片
 */
public class ImageLoader implements ModelLoader<IPicture, InputStream> {
    @Override
    public DataFetcher<InputStream> getResourceFetcher(final IPicture model, int width, int height) {
        // Width and height are ignored; the fetcher supplies the full bytes and leaves sizing to
        // Glide.
        return new ImageDataFetcher(model);
    }

    public static class Factory implements ModelLoaderFactory<IPicture, InputStream> {
        @Override
        public ModelLoader<IPicture, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new ImageLoader();
        }

        @Override
        public void teardown() {

        }
    }

    public static class ImageDataFetcher implements DataFetcher<InputStream> {
        private final IPicture mPath;
        /**
         * Volatile so a cancel() from another thread is seen by loadData().
         */
        private volatile boolean mIsCanceled;
        private InputStream mInputStream;

        public ImageDataFetcher(IPicture path) {
            mPath = path;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            // A cancel only takes effect if it arrives before loading starts; once a source is
            // chosen the stream is returned regardless.
            if (mIsCanceled) {
                return null;
            }
            if (TextUtils.isEmpty(mPath.getThumbnail())) {
                mInputStream = fetchStream(mPath.getFileName());
            } else {
                mInputStream = new ByteArrayInputStream(Base64.decode(mPath.getThumbnail()));
            }
            // Null here can only come from fetchStream, since the Base64 branch always builds a
            // stream; the raw file is then opened, and a missing file throws to Glide.
            if (mInputStream == null) {
                mInputStream = new FileInputStream(mPath.getFileName());
            }
            return mInputStream;
        }

        private InputStream fetchStream(String model) {
            Applog.systemOut("ImageLoader  fetchStream:" + model);
            Applog.info("ImageLoader  fetchStream:" + model);
            Applog.systemOut("ImageLoader instantiateItem file:" + model + " currentTimeMillis" + System.currentTimeMillis());
            Applog.info("ImageLoader instantiateItem file:" + model + " currentTimeMillis" + System.currentTimeMillis());
            InputStream inputStream = SecurityFileUtil.getDecrtptFile(model);
            Applog.systemOut("ImageLoader instantiateItem file:" + model + " currentTimeMillisEnd" + System.currentTimeMillis());
            Applog.info("ImageLoader instantiateItem file:" + model + " currentTimeMillisEnd" + System.currentTimeMillis());
            return inputStream;
        }

        @Override
        public void cleanup() {
            // Close failures are swallowed and the field is cleared either way, so a second
            // cleanup() does nothing.
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                } finally {
                    mInputStream = null;
                }
            }
        }

        @Override
        public String getId() {
            // The file name is the cache key, so two pictures with the same file but different
            // thumbnails share one cached result.
            return mPath.getFileName();
        }

        @Override
        public void cancel() {
            mIsCanceled = true;
        }
    }
}
