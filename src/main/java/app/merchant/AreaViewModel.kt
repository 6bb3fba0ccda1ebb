/*
 * reset does nothing and returns Unit, so calling it changes no state.
 */
package app.merchant

/**
 * The cities and areas of the governorate a customer picks. The library keeps none of them
 * apart from the governorates themselves, so a new governorate list has nothing more to clear.
 */
object AreaViewModel {
    fun reset() = Unit
}
