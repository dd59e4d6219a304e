/*
 * Wraps AppComponent's switching provider in DoubleCheck, so the provider builds its value once
 * and reuses it.
 */
package app.di;

import dagger.internal.DoubleCheck;

public final class ComponentProviders {
    public static javax.inject.Provider providerOf(AppComponent component, int switchId) {
        return DoubleCheck.provider(new AppComponent.SwitchingProvider<>(component, switchId));
    }
}
