/*
 * Creates presenters of the class named in a type's ProvidedBy annotation. forClass reads the
 * annotation once and returns null if it is absent; each call to create then builds a new instance
 * through that class's no-argument constructor.
 */
package com.welvelix.common.ui.presenter.manager;

import com.welvelix.common.ui.presenter.Presenter;

/**
 * Factory creating object through a class annotated with {@link ProvidedBy}.
 *
 * @param <P> type of the presenter.
 */
public final class ProviderFactory<P extends Presenter> implements PresenterFactory<P> {
    private Class<P> providerClass;

    public static <P extends Presenter> ProviderFactory<P> forClass(Class<?> clazz) {
        ProvidedBy annotation = clazz.getAnnotation(ProvidedBy.class);
        Class<P> providerClass = annotation == null ? null : (Class<P>) annotation.value();
        return providerClass == null ? null : new ProviderFactory<>(providerClass);
    }

    private ProviderFactory(Class<P> providerClass) {
        this.providerClass = providerClass;
    }

    @Override
    public final P create() {
        try {
            return providerClass.newInstance();
        } catch (Exception e) {
            // Any reflection failure, such as a missing or inaccessible no-argument constructor,
            // is rethrown unchecked with the original cause kept.
            throw new RuntimeException(e);
        }
    }
}
