/*
 * Keeps one RxJava scheduler of each kind: single-thread, computation, I/O, trampoline and
 * new-thread. All of them are created when the class loads, and every kind except trampoline is
 * passed through an RxJavaPlugins init hook, so an installed init handler can replace it. Each
 * default instance lives in its own holder class that its factory reads only when called, so that
 * instance is constructed only if the init step invokes the factory. Only the computation and I/O
 * schedulers have public getters, and those run the RxJavaPlugins per-call hooks on every call.
 */
package app.providers;

import java.util.concurrent.Callable;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;

public final class ProviderRegistry {

    /**
     * With no init handler, initSingleScheduler calls the factory at once and throws if it returns
     * null. When a handler is installed, the handler receives the factory and decides whether to
     * call it.
     */
    static final Scheduler primaryProvider = RxJavaPlugins.initSingleScheduler(new PrimaryProviderFactory());

    static final Scheduler secondaryProvider = RxJavaPlugins.initComputationScheduler(new SecondaryProviderFactory());

    static final Scheduler tertiaryProvider = RxJavaPlugins.initIoScheduler(new TertiaryProviderFactory());

    /**
     * Taken directly from the shared trampoline instance, with no init hook involved.
     */
    static final Scheduler defaultProvider = TrampolineScheduler.instance();

    static final Scheduler fallbackProvider = RxJavaPlugins.initNewThreadScheduler(new FallbackProviderFactory());

    public static Scheduler getSecondaryProvider() {
        return RxJavaPlugins.onComputationScheduler(secondaryProvider);
    }

    public static Scheduler getTertiaryProvider() {
        return RxJavaPlugins.onIoScheduler(tertiaryProvider);
    }

    static final class SecondaryHolder {
        static final Scheduler provider = new ComputationScheduler();
    }

    /**
     * Loading SecondaryHolder, and so building the ComputationScheduler, happens only inside call,
     * which defers the thread pool's creation to the init step.
     */
    static final class SecondaryProviderFactory implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return SecondaryHolder.provider;
        }
    }

    static final class PrimaryHolder {
        static final Scheduler provider = new SingleScheduler();
    }

    static final class PrimaryProviderFactory implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return PrimaryHolder.provider;
        }
    }

    static final class FallbackHolder {
        static final Scheduler provider = new NewThreadScheduler();
    }

    static final class FallbackProviderFactory implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return FallbackHolder.provider;
        }
    }

    static final class TertiaryHolder {
        static final Scheduler provider = new IoScheduler();
    }

    static final class TertiaryProviderFactory implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return TertiaryHolder.provider;
        }
    }
}
