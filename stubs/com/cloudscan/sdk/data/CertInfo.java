// Stand-in for the vendor cloud-scan SDK's certificate summary (plain fields).
package com.cloudscan.sdk.data;

public class CertInfo {
    public String issuer;
    public long notBefore;
    public long notAfter;
    public String serialNumber;
}
