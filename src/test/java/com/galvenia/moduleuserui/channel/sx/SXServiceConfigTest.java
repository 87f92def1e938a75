/*
 * Drives the SX channel's server settings screen. A click on the login screen's server-config
 * entry must record the "/sx/config/service" request through the recording transfer service. The
 * test then starts the settings activity itself, edits the three fields and saves. ChannelUtil's
 * fields are static, so their values are captured when the test instance is created and written
 * back after each test.
 */
package com.galvenia.moduleuserui.channel.sx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.moduleuserui.R;
import com.galvenia.moduleuserui.UserTestWorld;
import com.galvenia.moduleuserui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The server settings editor of the SX channel, opened from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SXServiceConfigTest {

    /**
     * JUnit creates a new instance for each test method, so this runs before setUp and holds the
     * values the fields had before the test edits them.
     */
    private final String[] shipped = {ChannelUtil.defaultIbcUrl, ChannelUtil.defaultMjtUrl, ChannelUtil.domain};

    @Before
    public void setUp() throws Exception {
        UserTestWorld.setUp();
    }

    @After
    public void tearDown() {
        ChannelUtil.defaultIbcUrl = shipped[0];
        ChannelUtil.defaultMjtUrl = shipped[1];
        ChannelUtil.domain = shipped[2];
    }

    @Test
    public void savedAddressesGetPort443WhenTheyHaveNone() {
        // offered on the login screen where the channel's own address is used
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.tv_server_config).performClick();
        assertNotNull(UserTestWorld.lastScreen("/sx/config/service"));
        // The recorder only notes the route, so the settings activity is built directly here.
        SXServiceConfigActivity config = Robolectric.buildActivity(SXServiceConfigActivity.class).setup().get();
        EditText ibc = (EditText) config.findViewById(R.id.et_ibc);
        assertEquals(shipped[0], ibc.getText().toString());

        ibc.setText(" ibc2.example ");
        ((EditText) config.findViewById(R.id.et_mjt)).setText("10.0.0.2:9443");
        ((EditText) config.findViewById(R.id.et_domain)).setText(" acme ");
        config.findViewById(R.id.tv_save).performClick();

        assertEquals("ibc2.example:443", ChannelUtil.defaultIbcUrl);
        assertEquals("10.0.0.2:9443", ChannelUtil.defaultMjtUrl);
        assertEquals("acme", ChannelUtil.domain);
        // Saving also closes the screen.
        assertTrue(config.isFinishing());
    }
}
