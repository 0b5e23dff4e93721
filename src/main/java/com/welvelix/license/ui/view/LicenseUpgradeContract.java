package com.welvelix.license.ui.view;

import android.content.Context;

import com.welvelix.common.ui.presenter.Presenter;
import com.welvelix.common.ui.mvp.MvpView;
import com.welvelix.license.model.ProductInfo;
import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import java.util.List;

/**
 * Contracts between the license upgrade screens and their presenters.
 */
public interface LicenseUpgradeContract {

    interface UpgradeView extends Presenter {
        void showProduct(ProductInfo productInfo);
        void showUpgradeOption(LicenseUpgradePresenter.UpgradeOption upgradeOption);
        void setLoading(boolean loading);
    }

    interface LicenseView extends MvpView {
        void showPurchaseProgress();
        void hidePurchaseProgress();

        void showPriceLoading();
        void hidePriceLoading();

        void showRestoreResult();

        /**
         * selectedPosition follows BaseProductAdapter.setItems: -1 or an out-of-range index means
         * no recommended row.
         */
        void showProducts(List<ProductInfo> productInfoList, int selectedPosition);

        void showMessage(String message);
        void showLicenseText(String licenseText);
        void showPriceText(String priceText);
        void showTitle(String titleText);
        void showTrialInfo();
        void hideTrialInfo();
        void showDiscount();
        void hideDiscount();
        Context getContext();
        void showRenewButton();
        void hideRenewButton();
        void showContactUs();
        void hideContactUs();
    }
}
