// Stand-in for Google Play Licensing (LVL): the server-managed policy. It caches no licence response, so it
// never allows access on its own (see LicenseChecker).
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
