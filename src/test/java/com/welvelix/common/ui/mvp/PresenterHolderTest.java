package com.welvelix.common.ui.mvp;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;

import com.welvelix.common.ui.presenter.BasePresenter;
import com.welvelix.common.ui.presenter.manager.ProviderFactory;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PresenterHolderTest {

    public static class DemoPresenter extends BasePresenter<MvpView> {
    }

    @ProvidedBy(DemoPresenter.class)
    static class DemoView implements MvpView {
    }

    private static PresenterHolder<DemoPresenter> newHolder() {
        return new PresenterHolder<>(ProviderFactory.<DemoPresenter>forClass(DemoView.class));
    }

    @Test
    public void aRecreatedHostGetsItsPresenterBackUntilTheHostFinishes() {
        PresenterHolder<DemoPresenter> first = newHolder();
        first.attachView(new DemoView());
        DemoPresenter presenter = first.getPresenter();
        Bundle saved = first.saveState();
        first.destroy(false);

        PresenterHolder<DemoPresenter> recreated = newHolder();
        recreated.restoreState(saved);
        recreated.attachView(new DemoView());
        assertSame(presenter, recreated.getPresenter());
        assertThrows(IllegalArgumentException.class, () -> recreated.restoreState(saved));

        // Once the host finishes, the presenter leaves the registry and a restore starts anew.
        Bundle savedAgain = recreated.saveState();
        recreated.destroy(true);
        PresenterHolder<DemoPresenter> afterFinish = newHolder();
        afterFinish.restoreState(savedAgain);
        assertNotSame(presenter, afterFinish.getPresenter());
    }
}
