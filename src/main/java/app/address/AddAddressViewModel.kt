/*
 * Validates the address form held in this view model's string fields, then either hands a finished
 * DeliveryAddress back locally or sends an add or edit request through AddressRepository.
 * saveAddress checks fields in a fixed order and stops at the first missing one, posting its
 * message to addressResult. The repository later fills that same LiveData with loading, success or
 * error states, so one observer sees both kinds of outcome. When the launch model has no
 * defaultNote, the address is turned into JSON and either posted to addressSaveResult or passed to
 * the address list screen; otherwise addressId picks between adding and editing.
 */
package app.address

import android.app.Application
import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.navigation.Navigation
import app.di.SdkInitializer
import app.di.ServiceLocator
import app.merchant.GovernorateViewModel
import app.model.AddressLabel
import app.model.Area
import app.model.City
import app.model.DeliveryAddress
import app.model.Geolocation
import app.model.Governorate
import app.model.PickerModel
import app.model.Street
import app.payment.PaymentLauncher
import app.payment.PaymentLauncher.Language
import app.payment.PaymentLauncher.LocationMode
import app.payment.R
import app.payment.ViewIds
import app.payment.util.PaymentUtils
import app.payment.util.Resource
import com.zaltevex.fawrypay.ui.activities.picker_activity.PickerActivity
import com.google.gson.Gson

/**
 * The repository, lookup object and Application are fetched once, when the view model is
 * constructed, and every later call uses those same instances.
 */
class AddAddressViewModel : ViewModel() {
    private val addressRepository = ServiceLocator.getAddressRepository()
    val lookupRepository = ServiceLocator.governorateViewModel()
    private val context: Application = SdkInitializer.application

    /**
     * Receives the governorate options built by loadGovernorates; the type allows null, but
     * loadGovernorates always posts a model.
     */
    val pickerResult = MutableLiveData<PickerActivity.OpenOptionsModal?>()
    /**
     * Set only on the CHOOSE_DELIVERY_LOCATION screen, with the locally built address, in place of
     * navigating.
     */
    val addressSaveResult = MutableLiveData<DeliveryAddress>()

    /**
     * Raw text of the form, which saveAddress validates and joins; the Governorate, City, Area and
     * Street objects it sends come in as parameters instead, and nothing in this class assigns
     * these fields.
     */
    var governorate: String? = null
    var city: String? = null
    var area: String? = null
    var streetName: String? = null
    var receiverName: String? = null
    var receiverMobile: String? = null
    var buildingNumber: String? = null
    var floorNumber: String? = null
    var apartmentNumber: String? = null
    var zone: String? = null
    var postalCode: String? = null
    var courier: String? = null
    var deliveryType: String? = null
    var additionalDetails: String? = null
    /**
     * Not read by saveAddress, whose parameter of the same name shadows it.
     */
    var addressType: AddressLabel? = null

    /**
     * The repository's own LiveData instance, so validation errors posted here and network states
     * posted by addAddress or editAddress reach the same observer.
     */
    val addressResult = addressRepository.addressResult

    /**
     * Names each option in the secondary language when the launcher language is ARABIC and in the
     * primary one otherwise; a null result still posts a model, with an empty option list.
     */
    fun loadGovernorates() {
        lookupRepository.loadGovernorates(object : GovernorateViewModel.GovernorateCallback {
            override fun onLoaded(result: ArrayList<Governorate>?) {
                val model = PickerActivity.OpenOptionsModal(
                    from = "Governorate",
                    options = ArrayList(result?.map {
                        val label = if (PaymentLauncher.instance.languages!! == Language.ARABIC)
                            it.nameSecondaryLang
                        else
                            it.namePrimaryLang
                        PickerModel(
                            name = label
                        )
                    } ?: emptyList())
                )
                PaymentUtils.instance.reset()
                // Uses setValue, so this has to run on the main thread.
                pickerResult.value = model
            }
        })
    }

    /**
     * Posts the receiver string as an error with code 112 and no data, the code the repository
     * also uses for failed requests.
     */
    fun String.showValidationError() {
        addressResult.value = Resource.error(112, this, null)
    }

    /**
     * Only one message is posted per call, because the checks run in order and the first empty
     * field wins. City, area and street are required only in MATRIX location mode, building number
     * always, and receiver name and mobile on every screen except CHOOSE_DELIVERY_LOCATION. For
     * example, in MATRIX mode with city and building both empty, only the city error is shown.
     */
    fun saveAddress(
        governorateData: Governorate?,
        cityData: City?,
        areaData: Area?,
        streetData: Street?,
        addressType: AddressLabel,
        addressId: Int?,
        geoLocation: Geolocation?,
        address: String?,
        isDefault: Boolean,
        addAddressBinding: View
    ) {
        if (city.isNullOrEmpty() && PaymentLauncher.instance.launchModel?.locationMode == LocationMode.MATRIX) {
            context.getString(R.string.error_city).showValidationError()
        } else if (area.isNullOrEmpty() && PaymentLauncher.instance.launchModel?.locationMode == LocationMode.MATRIX) {
            context.getString(R.string.error_area).showValidationError()
        }
        else if (streetName.isNullOrEmpty() && PaymentLauncher.instance.launchModel?.locationMode == LocationMode.MATRIX) {
            context.getString(R.string.error_street_name).showValidationError()
        } else if (buildingNumber.isNullOrEmpty()) {
            context.getString(R.string.error_building).showValidationError()
        }
        else if ((receiverName.isNullOrEmpty() && PaymentLauncher.instance.screen != PaymentLauncher.PaymentScreen.CHOOSE_DELIVERY_LOCATION)) {
            context.getString(R.string.error_full_name).showValidationError()
        }
        else if (receiverMobile.isNullOrEmpty() && PaymentLauncher.instance.screen != PaymentLauncher.PaymentScreen.CHOOSE_DELIVERY_LOCATION) {
            context.getString(R.string.error_phone_number).showValidationError()
        } else if (PaymentLauncher.instance.launchModel?.launchCustomerModel?.defaultNote.isNullOrBlank()) {
            // Without an access token the address is kept locally instead of being saved remotely
            val addressString = if (PaymentLauncher.instance.launchModel?.locationMode == LocationMode.GEOLOCATION) {
                address
            } else {
                // The local text has four parts and keeps nulls as text: building 12, floor 3,
                // apartment 7 and no details give "12,3,7,null".
                buildingNumber + "," + floorNumber + "," + apartmentNumber + "," + additionalDetails
            }
            val args = Bundle()
            val model = DeliveryAddress()
            model.geolocation = geoLocation
            model.buildingNumber = buildingNumber
            model.floorNumber = floorNumber
            model.apartmentNumber = apartmentNumber
            model.governorate = governorateData
            // Clearing the child lists limits the JSON to the chosen governorate, city and area
            // without the lists beneath them; this changes the caller's objects as well, so those
            // lists stay null after the call.
            governorateData?.cityDataModels = null
            model.city = cityData
            cityData?.areaDataModels = null
            model.area = areaData
            areaData?.streetDataModels = null
            model.address = addressString
            model.receiverName = receiverName
            model.receiverMobile = receiverMobile
            model.addressType = addressType
            model.street = streetData
            val gson = Gson()
            // The whole model travels as one JSON string under the key "shippingAddress".
            val addressJson = gson.toJson(model)
            args.putString("shippingAddress", addressJson)
            // On this screen the model goes to the launcher callback and addressSaveResult, the
            // launcher is reset, and the method returns before navigating, so args goes unused.
            if (PaymentLauncher.instance.screen == PaymentLauncher.PaymentScreen.CHOOSE_DELIVERY_LOCATION) {
                val callback = PaymentLauncher.instance.callback
                callback!!.log("sucess",model)
                addressSaveResult.value = model
                PaymentLauncher.instance.reset()
                return
            }
            // The view is used only to find the NavController that carries args to the address
            // list destination.
            Navigation.findNavController(addAddressBinding)
                .navigate(ViewIds.addressList, args)
        } else if (addressId == null) {
            // Outside GEOLOCATION mode the address text joins eight fields with commas. For
            // example, G, C, A, S, building 12, floor 3, apartment 7 and details null give
            // "G,C,A,S,12,3,7,null". An empty floor, or one that is not a number such as "3A", is
            // sent as null. An empty apartment number is sent as null.
            val request = hashMapOf<String, Any?>(
                Pair("governorate", governorateData?.let {
                    // Each location object is reduced to its id and code as strings; a null
                    // governorate, city, area or street leaves null under its key.
                    AddressLabel(
                        id = it.id.toString(),
                        code = it.code.toString()
                    )
                }),
                Pair("city", cityData?.let {
                    AddressLabel(
                        id = it.id.toString(),
                        code = it.code.toString()
                    )
                }),
                Pair("area", areaData?.let {
                    AddressLabel(
                        id = it.id.toString(),
                        code = it.code.toString()
                    )
                }),
                Pair("street", streetData?.let {
                    AddressLabel(
                        id = it.id.toString(),
                        code = it.code.toString()
                    )
                }),
                Pair("addressType", addressType),
                Pair(
                    "address",
                    if (PaymentLauncher.instance.launchModel?.locationMode == LocationMode.GEOLOCATION) address else governorate + "," + city + "," + area + "," + streetName + "," + buildingNumber + "," + floorNumber + "," + apartmentNumber + "," + additionalDetails
                ),
                Pair("isDefault", isDefault),
                Pair("geolocation", geoLocation),
                Pair("floorNumber", floorNumber?.trim()?.toIntOrNull()),
                Pair("buildingNumber", buildingNumber),
                Pair("apartmentNumber", apartmentNumber.takeIf { !it.isNullOrEmpty() }),
                Pair("receiverName", receiverName),
                Pair("receiverMobile", receiverMobile)
            )
            // The outcome arrives later on addressResult, first as loading, then as success or
            // error.
            addressRepository.addAddress(request)
        } else {
            // Editing sends the same fields plus id, but apartmentNumber goes as it stands, so an
            // empty one is sent as an empty string, not null.
            val request = hashMapOf<String, Any?>(
                Pair("id", addressId),
                Pair("governorate", governorateData?.let {
                    AddressLabel(
                        id = it.id.toString(),
                        code = it.code.toString()
                    )
                }),
                Pair("city", cityData?.let {
                    AddressLabel(
                        id = it.id.toString(),
                        code = it.code.toString()
                    )
                }),
                Pair("area", areaData?.let {
                    AddressLabel(
                        id = it.id.toString(),
                        code = it.code.toString()
                    )
                }),
                Pair("street", streetData?.let {
                    AddressLabel(
                        id = it.id.toString(),
                        code = it.code.toString()
                    )
                }),
                Pair("addressType", addressType),
                Pair(
                    "address",
                    if (PaymentLauncher.instance.launchModel?.locationMode == LocationMode.GEOLOCATION) address else governorate + "," + city + "," + area + "," + streetName + "," + buildingNumber + "," + floorNumber + "," + apartmentNumber + "," + additionalDetails
                ),
                Pair("isDefault", isDefault),
                Pair("geolocation", geoLocation),
                Pair("floorNumber", floorNumber?.trim()?.toIntOrNull()),
                Pair("buildingNumber", buildingNumber),
                Pair("apartmentNumber", apartmentNumber),
                Pair("receiverName", receiverName),
                Pair("receiverMobile", receiverMobile)
            )
            // Like addAddress, this reports through addressResult.
            addressRepository.editAddress(request)
        }
    }
}
