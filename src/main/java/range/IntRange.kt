package range

import constants.AddressArgs
import constants.AddressLimits

/**
 * Each subclass takes min from AddressArgs and max from AddressLimits.
 */
sealed class IntRange(val min: Int, val max: Int) {

    class HighRange: IntRange(AddressArgs.high, AddressLimits.high)

    class LowRange: IntRange(AddressArgs.low, AddressLimits.low)
}
