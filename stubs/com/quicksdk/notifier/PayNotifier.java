// Stand-in for the billing SDK's payment callback.
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String sdkOrderID, String cpOrderID, String extraParam);

    void onFailed(String cpOrderID, String message, String extraParam);

    void onCancel(String cpOrderID);
}
