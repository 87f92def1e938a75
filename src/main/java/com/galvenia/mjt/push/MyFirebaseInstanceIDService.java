/*
 * Handles Firebase instance ID token refreshes. onTokenRefresh reads the current token, logs it,
 * and passes it to PushUtils.uploadTokenToServer. If the token is null or RomUtil.isEmui() or
 * RomUtil.isMiui() returns true, it logs the ROM name instead.
 */
package com.galvenia.mjt.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarypush.RomUtil;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Applog.systemOut("---------收到谷歌token: ----" + refreshedToken);
        //华为、小米系统不处理谷歌token
        if (refreshedToken != null && !(RomUtil.isEmui() || RomUtil.isMiui())) {
            sendRegistrationToServer(refreshedToken);
        } else {
            Applog.systemOut("-------谷歌TOKEN不处理----- " + RomUtil.getName());
        }
    }

    private void sendRegistrationToServer(String refreshedToken) {
        PushUtils.uploadTokenToServer(refreshedToken);

    }
}
