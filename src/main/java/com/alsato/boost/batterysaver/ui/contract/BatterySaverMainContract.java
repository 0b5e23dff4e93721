/*
 * Declares the two halves of the MVP pair for the battery saver main screen. The view supplies a
 * Context, shows the selected and hibernated package collections and is told when a scan ends,
 * while the presenter offers one action, starting a scan.
 */
package com.alsato.boost.batterysaver.ui.contract;

import android.content.Context;

import com.alsato.boost.batterysaver.model.PackageName;
import com.welvelix.common.ui.presenter.Presenter;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;
import java.util.Set;

public interface BatterySaverMainContract
{
    interface BatterySaverMainView extends MvpView
    {
        Context getViewContext();

        void showSelectedApps(List<PackageName> selectedPackageNameList, Set<PackageName> hibernatedPackageNameSet);

        void onScanComplete();
    }

    interface MainPresenterActions extends Presenter
    {
        void startScan();
    }
}
