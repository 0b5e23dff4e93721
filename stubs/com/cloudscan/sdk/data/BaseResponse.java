// Stand-in for the vendor cloud-scan SDK's response base (success flag and error code).
package com.cloudscan.sdk.data;

public class BaseResponse {
    public boolean success;
    public int errorCode;
}
