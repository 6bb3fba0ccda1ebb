package app.random

import java.util.Random

internal class ThreadLocalRandomProvider : RandomProvider() {
    // One Random instance per thread
    private val implStorage = object : ThreadLocal<Random>() {
        // Each thread's Random is created lazily on that thread's first get().
        override fun initialValue(): Random = Random()
    }
    override fun getRandom(): Random = implStorage.get();
}
