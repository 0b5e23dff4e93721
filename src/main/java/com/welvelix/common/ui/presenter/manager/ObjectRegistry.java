package com.welvelix.common.ui.presenter.manager;

import com.welvelix.common.ui.presenter.Presenter;

import java.util.HashMap;

/**
 * A registry map for all Presenters in the application.
 */
public class ObjectRegistry {
    private static ObjectRegistry instance;

    private HashMap<String, Presenter> objectsByKey;
    private HashMap<Presenter, String> keysByObject;

    public static ObjectRegistry getInstance() {
        if (instance == null) {
            synchronized (ObjectRegistry.class) {
                if (instance == null) {
                    instance = new ObjectRegistry();
                }
            }
        }

        return instance;
    }

    private ObjectRegistry() {
        objectsByKey = new HashMap<>();
        keysByObject = new HashMap<>();
    }

    /**
     * Registers the presenter under a key made of its class name, the current time and a
     * random number. The presenter is removed from the registry when its listener is notified.
     *
     * @param presenter the target object to be registered.
     */
    public final void register(final Presenter presenter) {
        // The nano time plus a random int keeps keys of two presenters of the same class distinct,
        // for example "Presenter/123456789/42".
        final String key = presenter.getClass().getSimpleName() + "/" +
                System.nanoTime() + "/" + (int) (Math.random() * Integer.MAX_VALUE);
        // Both maps are written together so that get and getKey stay inverses.
        objectsByKey.put(key, presenter);
        keysByObject.put(presenter, key);
        presenter.addListener(new Presenter.Listener() {
            @Override
            public final void onStateChanged() {
                // The first state change removes both entries. Later changes find no key and
                // remove nothing.
                objectsByKey.remove(keysByObject.remove(presenter));
            }
        });
    }

    /**
     * Retrieves the presenter associated with the given key.
     *
     * @param <P> type of the presenter.
     */
    public final <P> P get(String key) {
        // The cast is unchecked, so a wrong P fails at the caller's assignment. Unknown or removed
        // keys give null.
        return (P) objectsByKey.get(key);
    }

    /**
     * 根据presenter获取key
     */
    public final String getKey(Presenter presenter) {
        return keysByObject.get(presenter);
    }
}
