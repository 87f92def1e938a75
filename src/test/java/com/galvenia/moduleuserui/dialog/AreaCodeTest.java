/*
 * Checks the phone area codes the user UI module offers, in order, and how the login screen's
 * picker changes the module's current area. UserTestWorld.setUp selects the first entry and turns
 * the picker on, and the second test turns it off for one run.
 */
package com.galvenia.moduleuserui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.moduleuserui.ModuleUserUIManager;
import com.galvenia.moduleuserui.R;
import com.galvenia.moduleuserui.UserTestWorld;
import com.galvenia.moduleuserui.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The phone area codes: the list the module starts with and the pick on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AreaCodeTest {

    @Before
    public void setUp() throws Exception {
        UserTestWorld.setUp();
    }

    @Test
    public void areaPickedOnTheLoginScreenIsTheOneSent() {
        // The order matters: index 0 is the area setUp selects and index 1 is the one picked
        // below.
        assertEquals("[China +86, Hong Kong +852, Taiwan +886]", ModuleUserUIManager.areaCodes.toString());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView area = (TextView) login.findViewById(R.id.tv_area_code);
        assertEquals("China +86", area.getText().toString());

        login.findViewById(R.id.ll_area).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = (ListView) picker.findViewById(R.id.lv_list);
        // Position 1 in the picker's list is Hong Kong.
        list.performItemClick(null, 1, 1);

        assertEquals("Hong Kong +852", area.getText().toString());
        // the engine takes the code in its international form
        assertEquals("00852", ModuleUserUIManager.currentArea.getFullCode());
    }

    @Test
    public void channelWithoutAreaCodesOffersNoPicker() {
        // setUp sets this flag back to true before each test.
        ChannelUtil.action_area_code = false;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ll_area).performClick();
        // With the flag off, the click opens no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
