/*
 * Shows MineFragment in a bare FragmentActivity for a logged-in user whose stored nickname is out
 * of date, and checks that the tab displays the server's nickname, writes it back, and that its
 * rows open the info route, the keep-alive route and the settings view.
 */
package com.galvenia.moduleuserui.mine;

import static com.galvenia.moduleuserui.UserTestWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuserui.R;
import com.galvenia.moduleuserui.UserTestWorld;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Mine tab as the main screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Before
    public void setUp() throws Exception {
        UserTestWorld.setUp();
    }

    @Test
    public void tabShowsTheUserAsTheServerHasItAndLeadsOn() throws Exception {
        String phone = UserTestWorld.newPhone();
        UserTestWorld.registeredUser(phone, "Ann");
        UserTestWorld.loggedIn(phone);
        // Stores a wrong nickname and reloads loginUser from storage, so the tab starts from stale
        // data and only the server can supply "Ann".
        NetworkUserSpUtil.getInstanse().setNickName("stale");
        ModuleUserManager.updateLoginUser();

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment mine = new MineFragment();
        // commitNow attaches the fragment synchronously, so getView is not null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        TextView nickname = (TextView) mine.getView().findViewById(R.id.tv_nickname);
        // The nickname shows up only once the fetch returns, hence the wait.
        await(() -> "Ann".equals(nickname.getText().toString()));
        assertEquals(phone, ((TextView) mine.getView().findViewById(R.id.tv_phone)).getText().toString());
        // The fetched nickname has also replaced the stale one in storage.
        assertEquals("Ann", NetworkUserSpUtil.getInstanse().getNickName());

        mine.getView().findViewById(R.id.ll_info).performClick();
        mine.getView().findViewById(R.id.ll_keep_live).performClick();
        mine.getView().findViewById(R.id.ll_settings).performClick();
        assertNotNull(UserTestWorld.lastScreen("/user/info"));
        assertNotNull(UserTestWorld.lastScreen("/user/keeplive/settings"));
        // Of the three rows, only settings adds to appViews; the other two are recorded as routes.
        assertEquals("[settings]", UserTestWorld.appViews.toString());
    }
}
