package app.di;

import dagger.internal.DoubleCheck;

public final class ComponentProviders {
    /**
     * Wraps the switch so the binding for switchId is computed at most once.
     */
    public static n1.a_2 providerOf(AppComponent component, int switchId) {
        return DoubleCheck.provider(new AppComponent.ProviderSwitch<>(component, switchId));
    }
}
