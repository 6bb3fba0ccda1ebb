package app.di

import app.loyalty.LoyaltyRepository
import app.merchant.MerchantInfoViewModel

/** Hands out the view models and repositories that the screens share. */
object ServiceLocator {
    private val merchantInfoViewModel by lazy { MerchantInfoViewModel() }

    fun merchantInfoViewModel() = merchantInfoViewModel

    private val loyaltyRepository by lazy { LoyaltyRepository() }

    fun provideLoyaltyRepository() = loyaltyRepository
}
