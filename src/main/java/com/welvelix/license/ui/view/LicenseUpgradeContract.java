/*
 * Pairs the two sides of the license upgrade screen: UpgradeView lists the actions the screen asks
 * for, buying a product, loading upgrade options and restoring purchases, and LicenseView lists
 * what those actions report back, such as progress, product lists, errors and license state.
 * Progress methods on LicenseView come in show and hide pairs, and each show call takes a tag
 * string.
 */
package com.welvelix.license.ui.view;

import android.content.Context;

import com.welvelix.common.ui.presenter.Presenter;
import com.welvelix.common.ui.mvp.MvpView;
import com.welvelix.license.model.ProductInfo;
import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import java.util.List;

public interface LicenseUpgradeContract {

    interface UpgradeView extends Presenter {
        void purchaseProduct(ProductInfo productInfo);
        void loadUpgradeOptions(LicenseUpgradePresenter.UpgradeOption upgradeOption);
        void restorePurchase(boolean showResult);
    }

    interface LicenseView extends MvpView {
        void showAlreadyPurchased();
        void hidePurchaseProgress();

        void hideRestoreProgress();
        void hideSubsQueryProgress();

        void showNoProPurchased();

        void showProducts(List<ProductInfo> productInfoList, int selectedPosition);

        void showMessage(String message);
        void showPurchaseProgress(String tag);
        void showRestoreProgress(String tag);
        void showSubsQueryProgress(String tag);
        void showAlreadyPro();
        void showLicenseUpgraded();
        void showLoadingPrice();
        void hideLoadingPrice();
        Context getContext();
        void showNetworkError();
        void showLoadPriceFailed();
        void showPlayServiceUnavailable();
        void showBillingUnavailable();
    }
}
