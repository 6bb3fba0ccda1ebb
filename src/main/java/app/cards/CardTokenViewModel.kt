/*
 * Builds signed request URLs for listing and deleting a customer's saved cards, then hands them to
 * the CardsListViewModel obtained from ServiceLocator, whose LiveData this class re-exposes. Each
 * call reads merchant and customer values from PaymentLauncher.launchModel. It concatenates them
 * into one string, passes that to Sha256Hasher.hash and appends the result as the signature
 * parameter. Results arrive only through the exposed LiveData, never as return values.
 */
package app.cards

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.di.ServiceLocator
import app.model.CardInfo
import app.model.CardsResponse
import app.payment.PaymentLauncher
import app.payment.util.ApiConfig
import app.payment.util.Resource
import app.payment.util.Sha256Hasher

class CardTokenViewModel : ViewModel() {

    private val cardsListViewModel = ServiceLocator.cardsListViewModel()
    /**
     * These are the same LiveData objects held by cardsListViewModel, so observers here see what
     * its deleteCard and getCardsList post.
     */
    val cardsLiveData = cardsListViewModel.cardsLiveData
    private val cardsEvent : MutableLiveData<Resource<CardsResponse>> = cardsListViewModel.cardsEvent
    val deleteLiveData = cardsListViewModel.deleteLiveData

    fun deleteCard(cardDetail: CardInfo) {
        // The signature input order is header, customerProfileId, token, placeholder.
        // StringBuilder appends a null value as the text "null", so a missing launchModel still
        // yields a string to hash.
        val stBuilder = StringBuilder()
        with(PaymentLauncher){
            stBuilder.append(launchModel?.launchMerchantModel?.header)
                .append(launchModel?.launchCustomerModel?.customerProfileId)
                .append(cardDetail.token.toString())
                .append(launchModel?.launchMerchantModel?.placeholder)
        }
        val mac = Sha256Hasher.hash(stBuilder.toString())
        val token = cardDetail.token
        // toString() on a null chain gives "null", and that text is what goes into the URL.
        val mid: String = PaymentLauncher.launchModel?.launchMerchantModel?.header.toString()
        val customerProfileId = PaymentLauncher.launchModel?.launchCustomerModel?.customerProfileId.toString()
        val subUrl = ApiConfig.apiPath +
                "cards/cardToken?merchantCode=" + mid +
                "&customerProfileId=" + customerProfileId +
                "&signature=" + mac +
                "&cardToken=" + token
        cardsListViewModel.deleteCard(subUrl)
    }

    fun fetchCards() {
        // Same signature as deleteCard without the card token.
        val stBuilder = StringBuilder()
        with(PaymentLauncher){
            stBuilder.append(launchModel?.launchMerchantModel?.header)
                .append(launchModel?.launchCustomerModel?.customerProfileId)
                .append(launchModel?.launchMerchantModel?.placeholder)
        }
        val customerProfileId = PaymentLauncher.launchModel?.launchCustomerModel?.customerProfileId.toString()
        val mid: String = PaymentLauncher.launchModel?.launchMerchantModel?.header.toString()
        val mac = Sha256Hasher.hash(stBuilder.toString())
        val subUrl = ApiConfig.apiPath +
                "cards/cardToken?merchantCode=" + mid +
                "&customerProfileId=" + customerProfileId +
                "&signature=" + mac
        cardsListViewModel.getCardsList(subUrl)
    }
}
