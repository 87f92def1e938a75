package com.galvenia.testsupport;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The host's part of ARouter under Robolectric: on a device, ClassUtils finds the generated route
 * tables by scanning the installed app's dex files; here there is no dex, so the classes of the
 * package are listed from the test class path (folders and jars). ARouter.init then loads the
 * in-tree route tables unchanged.
 *
 * <p>Use with {@code @Config(shadows = ShadowARouterClassUtils.class, instrumentedPackages =
 * ShadowARouterClassUtils.INSTRUMENTED_PACKAGE)}, then {@link ARouterTestSupport#init}.
 */
@Implements(className = "com.alibaba.android.arouter.utils.ClassUtils", isInAndroidSdk = false)
public class ShadowARouterClassUtils {

    public static final String INSTRUMENTED_PACKAGE = "com.alibaba.android.arouter.utils";

    @Implementation
    public static Set<String> getFileNameByPackageName(Context context, String packageName) throws IOException {
        Set<String> classNames = new HashSet<>();
        String folder = packageName.replace('.', '/');
        Enumeration<URL> urls = ShadowARouterClassUtils.class.getClassLoader().getResources(folder);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                File[] files;
                try {
                    files = new File(url.toURI()).listFiles();
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
                if (files != null) {
                    for (File file : files) {
                        addClassName(classNames, packageName, file.getName());
                    }
                }
            } else if ("jar".equals(url.getProtocol())) {
                JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    if (name.startsWith(folder + "/") && name.indexOf('/', folder.length() + 1) == -1) {
                        addClassName(classNames, packageName, name.substring(folder.length() + 1));
                    }
                }
            }
        }
        return classNames;
    }

    private static void addClassName(Set<String> classNames, String packageName, String fileName) {
        if (fileName.endsWith(".class")) {
            classNames.add(packageName + "." + fileName.substring(0, fileName.length() - ".class".length()));
        }
    }
}
