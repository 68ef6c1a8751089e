// Stand-in for the sign-in and billing SDK's Application; the real SDK can't be had here.
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
}
