// Stand-in for Firebase Instance ID (com.google.firebase.iid), not on the class path here; there are no Google services on this host, so there is no token.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Service told when the instance token changes; the app overrides onTokenRefresh(). */
public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
