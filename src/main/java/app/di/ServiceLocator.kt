/*
 * Hands some objects out as one shared instance each, created on first request by lazy and kept
 * for the life of the process. Others are created anew on every call. Screens asking for the
 * merchant-info, governorate or cards-list view models, or the loyalty repository, therefore share
 * the same state. The payment, bill, coupon, installment, address and card objects are separate
 * instances each time.
 */
package app.di

import app.address.AddressRepository
import app.card.AddCardDetailViewModel
import app.cards.CardsListViewModel
import app.loyalty.LoyaltyRepository
import app.merchant.BillViewModel
import app.merchant.CouponViewModel
import app.merchant.GovernorateViewModel
import app.merchant.InstallmentViewModel
import app.merchant.MerchantInfoViewModel
import app.payment3.PaymentViewModel

/** Hands out the view models and repositories that the screens share. */
object ServiceLocator {
    /**
     * lazy is synchronized by default, so two threads asking at once still get one instance.
     */
    private val merchantInfoViewModel by lazy { MerchantInfoViewModel() }

    fun merchantInfoViewModel() = merchantInfoViewModel

    private val loyaltyRepository by lazy { LoyaltyRepository() }
    private val governorateViewModel by lazy { GovernorateViewModel() }
    private val cardsListViewModel by lazy { CardsListViewModel() }

    /** A checkout's own view models: each checkout starts without an earlier checkout's results. */
    fun paymentViewModel() = PaymentViewModel()
    fun billViewModel() = BillViewModel()
    fun couponViewModel() = CouponViewModel()
    fun installmentViewModel() = InstallmentViewModel()

    fun governorateViewModel() = governorateViewModel
    fun cardsListViewModel() = cardsListViewModel

    /** Each screen gets its own repository, so a new screen starts without an earlier result. */
    fun getAddressRepository() = AddressRepository()

    /** Each card form gets its own repository, so a new form starts without an earlier result. */
    fun provideCardRepository() = AddCardDetailViewModel()

    fun provideLoyaltyRepository() = loyaltyRepository
}
