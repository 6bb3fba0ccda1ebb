package random.impl

import random.JavaBackedRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : JavaBackedRandom() {

    /**
     * from is inclusive, until exclusive; from >= until throws IllegalArgumentException.
     */
    override fun nextInt(
        from: Int,
        until: Int
    ): Int = ThreadLocalRandom.current().nextInt(from, until)

    /**
     * Returns the calling thread's instance; it should not be passed to other threads.
     */
    override fun javaRandom(): Random {
        return ThreadLocalRandom.current()
    }
}
