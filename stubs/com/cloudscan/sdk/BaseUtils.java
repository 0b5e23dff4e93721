// Stand-in for the vendor cloud-scan SDK's string helper base class (the SDK is not on Maven
// Central). Only the member the project calls.
package com.cloudscan.sdk;

public class BaseUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
