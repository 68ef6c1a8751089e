// Stand-in for the sign-in SDK's configuration: the product code that Sdk.init was given.
package com.quicksdk.utility;

public class AppConfig {
    private static final AppConfig instance = new AppConfig();
    public String productCode;

    public static AppConfig getInstance() {
        return instance;
    }

    public String getProductCode() {
        return productCode;
    }
}
