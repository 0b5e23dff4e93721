// Stand-in for the antivirus engine SDK's initialisation callback.
package com.virusscan.sdk.engine;

public interface InitListener {
    void onSuccess();

    void onError(int errorCode);
}
