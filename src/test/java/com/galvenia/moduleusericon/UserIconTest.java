/*
 * Checks the avatar service of the user-icon module with the config the app sets at login. Each
 * test first initialises the common UI library and the module, then installs a config whose icon
 * address is a local photo path and whose default domain is "d". The tests read the address the
 * service stored in AvatarSpUtil and compare it with AvatarHelper's answer with and without a
 * refresh. They also follow a load through to the caller's Glide target, check which ids and
 * domains get no address, and check the config's picture defaults.
 */
package com.galvenia.moduleusericon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galvenia.librarycommonui.LibraryCommonUIManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Avatars as the lists load them: ModuleUserIconManager's service with the config the app builds
 * at login (icon_url = the server's photo address, default_domain = the user's domain).
 */
@RunWith(RobolectricTestRunner.class)
public class UserIconTest {

    /**
     * Nothing answers on this loopback port during the tests, so a real load of an address built
     * from it fails.
     */
    private static final String ICON_URL = "http://127.0.0.1:8080/photo";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LibraryCommonUIManager.initLibrary(app);
        ModuleUserIconManager.initModele(app);
        // The module config is static, so every test gets a fresh one here; the domain "d" is the
        // one the tests treat as the user's own.
        ModuleUserIconManager.setUserIconConfig(new UserIconConfig.Build().setIcon_url(ICON_URL).setDefault_domain("d").build());
    }

    @Test
    public void avatarIsLoadedFromTheShardedUrlAndRemembered() {
        ModuleUserIconManager.userIconService.loadUserIcon(app, "123456", "d", false, new ImageView(app));

        String url = AvatarSpUtil.getInstanse().getAvatar("123456", "d");
        // The shard folder is the id modulo 10000: 123456 % 10000 = 3456, so the address is
        // .../photo/3456/123456.jpg followed by a numeric query.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:8080/photo/3456/123456\\.jpg\\?\\d+"));
        // the same address (and so the cached picture) next time; a refresh makes a new one
        assertEquals(url, AvatarHelper.getAvatarUrl("123456", "d", false));
        // A refresh builds the address again with a new numeric query and replaces the stored one,
        // as the next two asserts check.
        String refreshed = AvatarHelper.getAvatarUrl("123456", "d", true);
        assertTrue(refreshed.startsWith(ICON_URL + "/3456/123456.jpg?"));
        assertEquals(refreshed, AvatarSpUtil.getInstanse().getAvatar("123456", "d"));
    }

    @Test
    public void theCallersTargetHearsHowTheAvatarLoadEnds() throws InterruptedException {
        List<String> heard = new ArrayList<>();
        // This variant also takes a target that is told how the load ends.
        ModuleUserIconManager.userIconService.loadUserIconNew(app, "123456", "d", false, new ImageView(app),
                new SimpleTarget<Object>() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation<? super Object> glideAnimation) {
                        heard.add("ready");
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        heard.add("failed");
                    }
                });
        // nothing serves the photo address here, so the load ends in a failure
        for (int i = 0; i < 500 && heard.isEmpty(); i++) {
            // Idling runs the callbacks posted to the main looper; the sleep leaves time for work
            // off the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Comparing the whole list means exactly one callback was heard and it was the failure.
        assertEquals("[failed]", heard.toString());
    }

    @Test
    public void onlyNumericIdsOfTheOwnDomainHaveAnAvatarUrl() {
        // Another domain or an empty domain gives an empty string and stores nothing, while a
        // non-numeric id or "0" gives null.
        assertEquals("", AvatarHelper.getAvatarUrl("123457", "other.domain", false));
        assertEquals("", AvatarHelper.getAvatarUrl("123457", "", false));
        assertNull(AvatarSpUtil.getInstanse().getAvatar("123457", "other.domain"));
        assertNull(AvatarHelper.getAvatarUrl("alice", "d", false));
        assertNull(AvatarHelper.getAvatarUrl("0", "d", false));
        // For "7": 7 % 10000 = 7, so the path is /7/7.jpg; stripping the trailing digits removes
        // the query value and leaves the "?".
        assertEquals(ICON_URL + "/7/7.jpg?", AvatarHelper.getAvatarUrl("7", "d", false).replaceAll("\\d+$", ""));
    }

    @Test
    public void unsetPicturesFallBackToTheDefaultHead() {
        UserIconConfig.Build build = new UserIconConfig.Build().setIcon_url(ICON_URL);
        // Only the error picture is set, so the default picture keeps the module's icon_head.
        build.setError_img(android.R.drawable.ic_delete);
        UserIconConfig config = build.build();
        assertEquals(android.R.drawable.ic_delete, config.error_img);
        assertEquals(R.drawable.icon_head, config.default_img);
    }
}
