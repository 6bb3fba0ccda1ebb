package app.random

import app.platform.RandomSource
import java.io.Serializable

abstract class RandomBase {
    /** Generates a uniformly distributed random sequence of the size given by [bitCount]
     * starting from the least-significant bit.
     */
    abstract fun nextBits(bitCount: Int): Int

    /** Returns a random [Int] number from the uniform distribution over all possible values of this type. */
    abstract fun nextInt(): Int

    /**
     * Returns a random [Int] number from the uniform distribution over the range
     * from [from] inclusive to [until] exclusive.
     */
    open fun nextIntRange(from: Int, until: Int): Int {
        checkRangeBounds(from, until)

        val n = until - from

        // until - from overflowed, so the range is wider than Int.MAX_VALUE. Redrawing full Ints
        // succeeds more than half the time.
        if (n <= 0 && n != Int.MIN_VALUE) {
            // size is greater than Int.MAX_VALUE / 2

            var rnd : Int
            do {
                rnd = nextInt()
            } while (rnd < from || rnd >= until)
            return rnd
        }

        val bits = when {
            // For example, 8 and -8 gives 8, a power of two, while 6 and -6 gives 2.
            n and -n == n -> { // n is a power of 2
                nextBits(fastLog2(n))
            }

            else -> { // reject out-of-range
                var v: Int
                var r: Int
                do {
                    r = nextInt().ushr(1) // 31-bit non-negative
                    v = r % n
                } while (r - v + (n - 1) < 0) // rejection check
                v
            }
        }

        return from + bits
    }


    companion object Default : RandomBase(), Serializable {
        private val defaultImpl: RandomBase = RandomSource.default()

        override fun nextBits(bitCount: Int): Int = defaultImpl.nextBits(bitCount)

        override fun nextInt(): Int = defaultImpl.nextInt()

        override fun nextIntRange(from: Int, until: Int) = defaultImpl.nextIntRange(from, until)
    }
}
