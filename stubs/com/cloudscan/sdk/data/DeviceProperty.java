// Stand-in for the vendor cloud-scan SDK's key/value device property.
package com.cloudscan.sdk.data;

public class DeviceProperty {
    public String key;
    public String value;

    public DeviceProperty(String key) {
        this.key = key;
    }
}
