// Stand-in for the sign-in SDK's user part: a guest sign-in with a new token each time. The real
// sign-in service can't be had here.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
    private static final User instance = new User();
    private final String guestUid = "guest" + UUID.randomUUID().toString().substring(0, 8);
    private UserInfo current;

    public static User getInstance() {
        return instance;
    }

    public void login(Activity activity) {
        current = new UserInfo();
        current.setUID(guestUid);
        current.setToken(UUID.randomUUID().toString());
        Log.i(Sdk.TAG, "login " + guestUid);
        QuickSDK.getInstance().loginNotifier.onSuccess(current);
    }

    public boolean isLogin(Activity activity) {
        return current != null;
    }

    public void logout(Activity activity) {
        current = null;
        Log.i(Sdk.TAG, "logout");
        QuickSDK.getInstance().logoutNotifier.onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo info, boolean createRole) {
        Log.i(Sdk.TAG, "setGameRoleInfo " + info + " create=" + createRole);
    }
}
