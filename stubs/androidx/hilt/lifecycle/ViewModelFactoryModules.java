/*
 * Stand-in for the module holder of androidx.hilt:hilt-lifecycle-viewmodel, which is not served.
 * app/di's activity and fragment subcomponents name its two modules in their annotations only; the
 * view-model factories themselves come from hilt-android (DefaultViewModelFactories).
 */
package androidx.hilt.lifecycle;

public final class ViewModelFactoryModules {
    private ViewModelFactoryModules() {
    }

    public abstract static class ActivityModule {
    }

    public abstract static class FragmentModule {
    }
}
