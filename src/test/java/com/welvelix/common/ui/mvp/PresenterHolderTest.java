package com.welvelix.common.ui.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.application.init.AppStartupHandler;
import com.alsato.boost.main.ui.activity.MainActivity;

import com.welvelix.common.ui.presenter.BasePresenter;
import com.welvelix.common.ui.presenter.Presenter;
import com.welvelix.common.ui.presenter.manager.ObjectRegistry;
import com.welvelix.common.ui.presenter.manager.ProviderFactory;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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

    @ProvidedBy(DemoPresenter.class)
    public static class DemoFragment extends MvpFragment<DemoPresenter> {
    }

    @Test
    public void aFragmentRemovedWhileItsActivityRunsLeavesTheRegistry() {
        new AppStartupHandler().onAppCreated(ApplicationProvider.getApplicationContext());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        FragmentManager fragments = main.getSupportFragmentManager();
        fragments.beginTransaction().add(new DemoFragment(), "demo").commitNow();

        // The home tabs are MvpTabActivity fragments; the added one is an MvpFragment.
        List<Presenter> presenters = new ArrayList<>();
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof MvpFragment) {
                presenters.add(((MvpFragment<?>) fragment).presenterHolder.getPresenter());
            } else if (fragment instanceof MvpTabActivity) {
                presenters.add(((MvpTabActivity<?>) fragment).presenterHolder.getPresenter());
            }
            fragments.beginTransaction().remove(fragment).commitNow();
        }
        assertEquals(4, presenters.size());
        for (Presenter presenter : presenters) {
            assertNotNull(presenter);
            assertNull(ObjectRegistry.getInstance().getKey(presenter));
        }
    }
}
