// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 5.x API): only the members the
// ad providers call. No network: every load is answered "no fill" on the main looper.
package com.facebook.ads;

public interface Ad {
}
