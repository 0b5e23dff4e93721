package com.welvelix.common.ad.provider;

/**
 * The one event sink of a provider. Providers report through it under the names they were written
 * with (callbackHelper, presenterListener, listener, adListener, adProviderCallback ...); every name
 * of an event leads to the same handling in {@link AdProvider}.
 */
public final class AdProviderCallback {

    private final AdProvider provider;

    AdProviderCallback(AdProvider provider) {
        this.provider = provider;
    }

    // region load started
    public void onAdLoading() {
        provider.dispatchLoadStarted();
    }

    public void onAdRequested() {
        provider.dispatchLoadStarted();
    }

    public void onLoadStarted() {
        provider.dispatchLoadStarted();
    }

    public void onAdLoadStarted() {
        provider.dispatchLoadStarted();
    }

    public void notifyLoadStarted() {
        provider.dispatchLoadStarted();
    }
    // endregion

    // region loaded
    public void onAdLoaded() {
        provider.dispatchLoaded();
    }

    public void onLoaded() {
        provider.dispatchLoaded();
    }

    public void notifySuccess() {
        provider.dispatchLoaded();
    }
    // endregion

    // region failed to load
    public void onAdFailedToLoad(String error) {
        provider.dispatchFailed(error);
    }

    public void onAdFailedToLoad() {
        provider.dispatchFailed(null);
    }

    public void onAdError(String error) {
        provider.dispatchFailed(error);
    }

    public void onError(String error) {
        provider.dispatchFailed(error);
    }

    public void onAdFailed(String error) {
        provider.dispatchFailed(error);
    }

    public void notifyFailure(String error) {
        provider.dispatchFailed(error);
    }
    // endregion

    // region shown, impression, clicked, closed, rewarded
    public void onAdShown() {
        provider.dispatchShown();
    }

    public void onShown() {
        provider.dispatchShown();
    }

    public void notifyShown() {
        provider.dispatchShown();
    }

    public void onImpression() {
        provider.dispatchImpression();
    }

    public void onAdImpression() {
        provider.dispatchImpression();
    }

    public void onAdClicked() {
        provider.dispatchClicked();
    }

    public void onClick() {
        provider.dispatchClicked();
    }

    public void notifyClicked() {
        provider.dispatchClicked();
    }

    public void onAdClosed() {
        provider.dispatchClosed();
    }

    public void onClose() {
        provider.dispatchClosed();
    }

    public void onRewarded() {
        provider.dispatchRewarded();
    }
    // endregion
}
