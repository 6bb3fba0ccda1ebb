/*
 * Collects a delivery address and submits it through AddAddressViewModel, either by cascading
 * pickers from governorate down to street when the launch model's location mode is MATRIX, or from
 * a map pin and reverse geocoding when it is GEOLOCATION. onViewCreated wires observers, back
 * handling and listeners, then loads any saved address passed as "data" for editing, and ends with
 * checkGpsAndLocate, which sets up the chosen mode. Picker lists go out through pickerResult to
 * PickerActivity and come back to onActivityResult as a position. The selected objects live in
 * this fragment, display names and typed text live in the view model, and bindAddressFields keeps
 * them in step.
 */
package com.zaltevex.fawrypay.ui.address_module.add_address

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import app.payment.callbacks.LocationResultCallback as LocationSelectListener
import app.payment.PaymentLauncher
import app.payment.R
import app.model.AddressLabel
import app.model.Area
import app.model.City
import app.model.Geolocation
import app.model.Governorate
import app.model.LaunchCustomerModel
import app.model.PickerModel
import app.model.DeliveryAddress as ShippingAddress
import app.model.Street
import com.zaltevex.fawrypay.ui.activities.picker_activity.PickerActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import app.location.ChooseLocationActivity
import app.merchant.GovernorateViewModel
import app.payment.util.ApiConfig
import app.payment.util.DialogHelper
import app.payment.util.LoadState
import app.payment.util.LocationFetcher
import app.payment.util.PaymentUtils
import app.address.AddAddressViewModel

/**
 * The selected governorate, city, area and street objects are kept here, while AddAddressViewModel
 * holds their display names and the typed form text; most view access goes through
 * addAddressFragmentView, which onCreateView sets, or through findViewCached.
 */
class AddAddressFragment : Fragment() {

    /**
     * Scoped to this fragment by viewModels(); its string fields feed the form in
     * bindAddressFields, and its LiveData drive the observers registered in setupObservers.
     */
    private val viewModel by viewModels<AddAddressViewModel>()
    /**
     * Toggled only by the iv_default_check tap handler and passed unchanged to saveAddress; it
     * starts false, so an untouched checkbox saves a non-default address.
     */
    var isDefault = false
    /**
     * Set to true the first time bindAddressFields copies a saved address into the form and never
     * set back to false in this class, so the saved building, floor, apartment, landmark, name and
     * phone are written into the fields at most once.
     */
    private var fieldsPopulated = false

    /**
     * Request codes for startActivityForResult: 1 to 4 are chosen by the pickerResult observer
     * from the picker's key and matched in onActivityResult, while 5 marks the return from the
     * system location settings screen opened by the GPS dialog.
     */
    val governorateRequestCode = 1
    val cityRequestCode = 2
    val areaRequestCode = 3
    val streetRequestCode = 4
    val locationRequestCode = 5
    /**
     * Sent with the location permission request; onRequestPermissionsResult does not compare it
     * and forwards it to locationUtils as received.
     */
    private val permissionRequestCode = 6

    /**
     * Highlighted address type: 1 home, 2 work, 3 other, -1 none; set by the three type buttons or
     * derived from a saved label in syncSelectedTypeFromAddressType.
     */
    var selectedType = -1
    /**
     * Stays at (0, 0) until a location fix, a map choice or a saved geolocation arrives; its
     * coordinates are sent to ChooseLocationActivity as the starting point for refining.
     */
    var currentLatLng = LatLng(0.0, 0.0)
    /**
     * Null until getMapAsync delivers the map; every map call in this class uses the safe-call
     * operator, so camera and marker updates made earlier are skipped rather than failing.
     */
    var map: GoogleMap? = null
    /**
     * True only when the visible phone field holds exactly 11 characters that are not all
     * whitespace; the save handler consults it only while that field is visible.
     */
    var isPhoneValid = false

    /**
     * The single pin on the map; moveMapToLocation removes it before adding a new one, so at most
     * one marker is shown.
     */
    private var marker: Marker? = null
    /**
     * Created in setupObservers, which onViewCreated calls before checkGpsAndLocate can reach
     * setupMap, so the map callback and onRequestPermissionsResult find it initialised.
     */
    lateinit var locationUtils: LocationFetcher
    /**
     * Replaced on every updateLocation from the latest reverse-geocode result; after that the
     * etStreetGeo watcher keeps its streetName in step with the field, and it is passed to
     * saveAddress as the geolocation.
     */
    var geoAddress: Geolocation? = null
        private set
    /**
     * Geolocation id of the address being edited; populateFromShippingAddress sets it, and each
     * later updateLocation carries it into the rebuilt geoAddress so an edit keeps the same id.
     */
    private var addressId: Long? = null
    /**
     * First address line of the last reverse-geocode result, used to prefill the landmark field;
     * null when geocoding returned nothing.
     */
    private var addressLine: String? = null
    /**
     * Last reverse-geocode result; once it is non-null, bindAddressFields outside MATRIX mode
     * stops writing view model names into the picker fields.
     */
    private var geocodedAddress: Address? = null
    /**
     * Null until a type button is tapped or a saved address supplies one; the save handler refuses
     * to continue while it is null.
     */
    var addressType: AddressLabel? = null
        private set

    /**
     * Current picker selections, one per level; choosing a level in onActivityResult clears the
     * levels below it, and each picker refuses to open until the level above is set.
     */
    var governorate: Governorate? = null
        private set
    var city: City? = null
        private set
    var area: Area? = null
        private set
    var street: Street? = null
        private set
    /**
     * Non-null only when editing, read from the serializable "data" argument; its presence sends
     * both back navigation and a successful save straight to the address book, and it supplies the
     * id passed to saveAddress.
     */
    var shippingAddress: ShippingAddress? = null

    // Cache for findViewById to avoid repeated lookups
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Root view from onCreateView; it is lateinit, so touching it before inflation throws, and
     * unlike findViewCached, lookups through it are not cached.
     */
    lateinit var addAddressFragmentView: View

    /**
     * One of two callbacks is registered, chosen by the launch model's default note. A blank note
     * cancels the whole flow. Otherwise back navigates inside the nav graph. Both are registered
     * with the fragment's view as lifecycle owner, so they go with this screen.
     */
    private fun setupBackPressHandler() {
        // Used when the launch model has a default note. For a new address with a
        // PREVIOUS_DESTINATION argument it returns to the named screen, and a value other than the
        // three known ones matches no branch, so back does nothing; an edit, or no such argument,
        // goes to the address book.
        val navigateBackCallback: OnBackPressedCallback =
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (shippingAddress == null && arguments != null && requireArguments().containsKey("PREVIOUS_DESTINATION")) {
                        when (requireArguments().getString("PREVIOUS_DESTINATION")) {
                            "ADDRESS_BOOK" -> {
                                Navigation.findNavController(addAddressFragmentView).navigate(R.id.action_addAddressFragment_to_addressBookFragment)
                            }
                            "SAVED_ADDRESS" -> {
                                Navigation.findNavController(addAddressFragmentView).navigate(R.id.action_addAddressFragment_to_savedAddressesFragment)
                            }
                            "CHOSEN_ADDRESS" -> {
                                Navigation.findNavController(addAddressFragmentView).navigate(R.id.action_addAddressFragment_to_choosenAddressFragment)
                            }
                        }
                    } else {
                        Navigation.findNavController(addAddressFragmentView).navigate(R.id.action_addAddressFragment_to_addressBookFragment)
                    }
                }
            }

        // Used when there is no default note: back leaves the whole flow, logging "Cancelled" to
        // PaymentLauncher.callback when one is set, then resetting PaymentLauncher and finishing
        // the hosting activity.
        val cancelFlowCallback: OnBackPressedCallback =
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    PaymentLauncher.callback?.log("Cancelled")
                    PaymentLauncher.reset()
                    requireActivity().finish()
                }
            }

        // Same test as updateShippingVisibility and navigateBack, so the system back key and the
        // back icon behave alike: a null or blank note cancels the flow, anything else navigates.
        if (PaymentLauncher.launchModel?.launchCustomerModel?.defaultNote
                .isNullOrBlank()
        ) {
            requireActivity().onBackPressedDispatcher.addCallback(
                viewLifecycleOwner, cancelFlowCallback
            )
        } else {
            requireActivity().onBackPressedDispatcher.addCallback(
                viewLifecycleOwner, navigateBackCallback
            )
        }
    }

    /**
     * Must run before anything touches locationUtils, since it is created here; onViewCreated
     * calls it first for that reason.
     */
    private fun setupObservers() {
        // These observers use the fragment's view as owner. A non-null save result ends the flow by
        // resetting the launcher and finishing the activity.
        viewModel.addressSaveResult.observe(viewLifecycleOwner, Observer {
            it?.let {
                PaymentLauncher.reset()
                requireActivity().finish()
            }
        })
        // On each fix the map moves and the geocoded fields are refilled, then the camera target
        // is pinned to that point. When a "data" argument is present the saved address is reloaded
        // afterwards, so its own geolocation and values replace what the fresh fix just wrote.
        locationUtils = LocationFetcher(requireActivity(), object : LocationSelectListener {
            override fun onLocationResult(latLng: LatLng) {
                PaymentUtils.reset()
                currentLatLng = latLng
                moveMapToLocation(latLng)
                updateLocation(latLng)
                // Bounds whose two corners are the same point leave the camera no room, so the map
                // cannot be panned away from the fix; moveMapToLocation applies the same lock to
                // every point it shows.
                map?.setLatLngBoundsForCameraTarget(LatLngBounds(latLng, latLng))

                if (arguments != null && requireArguments().containsKey("data")) {
                    shippingAddress = requireArguments().getSerializable("data") as ShippingAddress
                    populateFromShippingAddress()
                }
            }
        })

        // PaymentUtils.init on LOADING is paired with PaymentUtils.reset on SUCCESS and ERROR; any
        // other state is ignored.
        viewModel.addressResult.observe(viewLifecycleOwner, Observer { result ->

            when (result.status) {
                LoadState.SUCCESS -> {
                    PaymentUtils.reset()
                    when {
                        // An edit, or a missing PREVIOUS_DESTINATION, always returns to the
                        // address book; otherwise the argument picks the screen, and an
                        // unrecognised value leaves the user on this form.
                        shippingAddress != null || arguments == null || !requireArguments().containsKey("PREVIOUS_DESTINATION") -> {
                            Navigation.findNavController(addAddressFragmentView)
                                .navigate(R.id.action_addAddressFragment_to_addressBookFragment)
                        }

                        else -> {
                            when (requireArguments().getString("PREVIOUS_DESTINATION")) {

                                "ADDRESS_BOOK" -> {
                                    Navigation.findNavController(addAddressFragmentView)
                                        .navigate(R.id.action_addAddressFragment_to_addressBookFragment)
                                }

                                "SAVED_ADDRESS" -> {
                                    Navigation.findNavController(addAddressFragmentView)
                                        .navigate(R.id.action_addAddressFragment_to_savedAddressesFragment)
                                }

                                "CHOSEN_ADDRESS" -> {
                                    Navigation.findNavController(addAddressFragmentView)
                                        .navigate(R.id.action_addAddressFragment_to_choosenAddressFragment)
                                }
                            }
                        }
                    }
                }

                LoadState.ERROR -> {
                    PaymentUtils.reset()
                    // A forbidden response is recognised either by its status code or by a message
                    // starting with "HTTP 403 Forbidden", and is shown with a fixed string;
                    // orEmpty makes a null message fail the prefix test, and all other errors show
                    // the raw message.
                    if (result.statusCode == 403 || result.message.orEmpty().startsWith("HTTP 403 Forbidden")) {
                        PaymentUtils.showToast(
                            requireContext(),
                            requireContext().getText(R.string.error_forbidden).toString()
                        )
                    } else {
                        Toast.makeText(requireContext(), result.message, Toast.LENGTH_SHORT).show()
                    }
                }

                LoadState.LOADING -> {
                    PaymentUtils.init(requireContext())
                }

                else -> {
                }
            }
        })

        // A null value is ignored. The key must match one of these four strings exactly, including
        // the capital in "Governorate"; any other key launches the picker with request code 0,
        // which matches none of the picker codes 1 to 4.
        viewModel.pickerResult.observe(viewLifecycleOwner, Observer { options ->
            options ?: return@Observer
            startActivityForResult(
                Intent(
                    requireContext(), PickerActivity::class.java
                ).putExtra(
                    "list", options.options
                ), when (options.from) {
                    "Governorate" -> {
                        governorateRequestCode
                    }

                    "street" -> {
                        streetRequestCode
                    }

                    "city" -> {
                        cityRequestCode
                    }

                    "area" -> {
                        areaRequestCode
                    }

                    else -> {
                        0
                    }
                }
            )
        })
    }

    /**
     * The settings return is handled before the result code is tested, because its outcome is
     * judged by checking GPS again rather than by the result code. Picker results then need
     * RESULT_OK, select by the returned "pos" index and fall through to bindAddressFields; the
     * map-choice branch and unmatched codes return before that call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If GPS is still off, checkGpsAndLocate shows the enable dialog again.
        if (requestCode == locationRequestCode) {
            checkGpsAndLocate()
        }
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                governorateRequestCode -> {
                    // Precondition: "pos" must index the list the picker showed, taken here as
                    // GovernorateViewModel.cachedGovernorates in the same order; a missing extra
                    // gives -1, which is out of range.
                    governorate = GovernorateViewModel.cachedGovernorates!!.get(
                        data!!.getIntExtra("pos", -1)
                    )
                    // Secondary-language names are shown when the launcher language is ARABIC and
                    // primary names otherwise; PaymentLauncher.languages must be set, as the !!
                    // throws on null. The same rule recurs for every level below.
                    if (PaymentLauncher.languages!!.equals(PaymentLauncher.Language.ARABIC)) {
                        viewModel.governorate = governorate?.getNameSecondaryLang()
                    } else {
                        viewModel.governorate = governorate?.getNamePrimaryLang()
                    }
                    // A new governorate invalidates everything below it: the objects become null
                    // and the names become empty strings, so bindAddressFields blanks the city,
                    // area and street fields.
                    city = null
                    viewModel.city = ""
                    area = null
                    viewModel.area = ""
                    street = null
                    viewModel.streetName = ""
                }

                cityRequestCode -> {
                    // The index maps back correctly because showCityPicker lists the cities in
                    // getCityDataModels order.
                    city = governorate!!.getCityDataModels()!![data!!.getIntExtra("pos", -1)]
                    if (PaymentLauncher.languages!!.equals(PaymentLauncher.Language.ARABIC)) {
                        viewModel.city = city?.getNameSecondaryLang()
                    } else {
                        viewModel.city = city?.getNamePrimaryLang()
                    }
                    area = null
                    viewModel.area = ""
                    street = null
                    viewModel.streetName = ""

                    // A city with exactly one area needs no area or street choice: that area is
                    // taken automatically and both rows are hidden. For example, a city whose only
                    // area has two streets gets a Street built from the area, while an area with
                    // exactly one street uses that street directly.
                    if (city?.getAreaDataModels() != null && city?.getAreaDataModels()?.size == 1) {
                        hideAreaFields()
                        hideStreetFields()
                        setLandmarkHint()
                        area = city?.getAreaDataModels()?.get(0)
                        street = if (area?.getStreetDataModels() != null && area?.getStreetDataModels()?.size == 1) {
                            area?.getStreetDataModels()?.get(0)
                        } else {
                            // The built Street copies the area's code, id and both names, so the
                            // save call still receives a street.
                            Street().apply {
                                code = area?.code
                                id = area?.id
                                namePrimaryLang = area?.namePrimaryLang
                                nameSecondaryLang = area?.nameSecondaryLang
                            }
                        }

                        val language = PaymentLauncher.languages!!
                        if (language.equals(PaymentLauncher.Language.ARABIC)) {
                            viewModel.area = area?.getNameSecondaryLang()
                        } else {
                            viewModel.area = area?.getNamePrimaryLang()
                        }

                        if (language.equals(PaymentLauncher.Language.ARABIC)) {
                            viewModel.streetName = street?.getNameSecondaryLang()
                        } else {
                            viewModel.streetName = street?.getNamePrimaryLang()
                        }
                    } else {
                        // Several areas, or none, show the area row; the street row is left as it
                        // was until an area is picked.
                        showAreaFields()
                        setLandmarkHintMatrix()
                    }
                }

                areaRequestCode -> {
                    // Indexes getAreaDataModels in the order showAreaPicker listed it; the city
                    // must already be set.
                    area = city!!.getAreaDataModels()!![data!!.getIntExtra("pos", -1)]
                    if (PaymentLauncher.languages!!.equals(PaymentLauncher.Language.ARABIC)) {
                        viewModel.area = area?.getNameSecondaryLang()
                    } else {
                        viewModel.area = area?.getNamePrimaryLang()
                    }
                    street = null
                    viewModel.streetName = ""

                    // A null street list, or any count other than one, shows the street row; zero
                    // streets land here too, and showStreetPicker then reports
                    // error_no_street_found instead of opening. Exactly one street is picked
                    // automatically and its row hidden.
                    if ((area?.getStreetDataModels() == null || area?.getStreetDataModels()?.size != 1)) {
                        showStreetFields()
                        setLandmarkHintMatrix()
                    } else {
                        hideStreetFields()
                        setLandmarkHint()
                        street = if (area?.getStreetDataModels() != null) {
                            area?.getStreetDataModels()?.get(0)
                        } else {
                            null
                        }

                        if (PaymentLauncher.languages!!.equals(PaymentLauncher.Language.ARABIC)) {
                            viewModel.streetName = street?.getNameSecondaryLang()
                        } else {
                            viewModel.streetName = street?.getNamePrimaryLang()
                        }

                    }

                }

                streetRequestCode -> {
                    // Indexes getStreetDataModels in the order showStreetPicker listed it; the
                    // area must already be set.
                    street = area!!.getStreetDataModels()!![data!!.getIntExtra("pos", -1)]
                    if (PaymentLauncher.languages!!.equals(PaymentLauncher.Language.ARABIC)) {
                        viewModel.streetName = street?.getNameSecondaryLang()
                    } else {
                        viewModel.streetName = street?.getNamePrimaryLang()
                    }
                }

                // Result from ChooseLocationActivity. LAT and LON default to "0.0" when absent,
                // and the map and the geocoded address move to the returned point.
                ApiConfig.locationRequestCode -> {
                    val lat = data?.getStringExtra("LAT") ?: "0.0"
                    val lon = data?.getStringExtra("LON") ?: "0.0"
                    context?.let { ctx ->
                        PaymentUtils.reverseGeocode(
                            ctx,
                            lat.toDouble(),
                            lon.toDouble(),
                        )
                    }
                    currentLatLng = LatLng(lat.toDouble(), lon.toDouble())
                    moveMapToLocation(LatLng(lat.toDouble(), lon.toDouble()))
                    updateLocation(currentLatLng)
                    // Returns before the shared bindAddressFields call; moveMapToLocation above
                    // has already bound the form when neither coordinate is zero.
                    return
                }

                else -> {
                    // Codes with no branch here, such as 0 from an unknown picker key, end without
                    // rebinding the form.
                    return
                }
            }
            // Pushes the newly chosen names into the picker fields and reads the typed fields back
            // into the view model.
            bindAddressFields()
        }
    }

    /**
     * Turns a point into form values: it reverse geocodes the point, rebuilds geoAddress keeping
     * addressId, and fills the street and landmark fields. A saved street name wins over the
     * geocoded thoroughfare, and the literal text "undefined" is shown when geocoding yields
     * nothing.
     */
    fun updateLocation(latLng: LatLng) {
        currentLatLng = latLng
        geocodedAddress = PaymentUtils.reverseGeocode(
            requireContext(), latLng.latitude, latLng.longitude
        )

        addressLine = geocodedAddress?.getAddressLine(0)
        val lat: Double? = geocodedAddress?.latitude
        val lon: Double? = geocodedAddress?.longitude
        // Address levels map onto Geolocation as adminArea to state, subAdminArea to city,
        // locality to area and thoroughfare to street name.
        val state: String? = geocodedAddress?.adminArea
        val city: String? = geocodedAddress?.subAdminArea
        val area: String? = geocodedAddress?.locality
        val streetName: String? = geocodedAddress?.thoroughfare

        // The constructor receives longitude before latitude, so keep this argument order in step
        // with Geolocation when changing either.
        geoAddress = Geolocation(addressId, lon, lat, state, city, area, streetName)

        // Also true for a new address, because a null shippingAddress makes the whole chain null;
        // setting the text fires the etStreetGeo watcher, which copies it into
        // geoAddress.streetName.
        if (shippingAddress?.getGeolocation()?.streetName.isNullOrEmpty()) {
            (findViewCached(R.id.etStreetGeo) as EditText).setText(geocodedAddress?.thoroughfare ?: "undefined")
        } else {
            shippingAddress?.getGeolocation()?.streetName?.let { streetName ->
                viewModel.streetName = streetName
                addAddressFragmentView.findViewById<EditText>(R.id.etStreetGeo).setText(streetName)
            }
        }
        (findViewCached(R.id.etLandmark) as EditText).setText(addressLine ?: "undefined")
        // For a new address the landmark text is set a second time from addressLine and copied
        // into additionalDetails; when addressLine is null the field ends up empty, so "undefined"
        // remains only when editing an address with a saved geolocation.
        if (shippingAddress?.getGeolocation() == null) {
            viewModel.additionalDetails = addressLine
            addAddressFragmentView.findViewById<EditText>(R.id.etLandmark).setText(addressLine)
        }
    }

    /**
     * Loads a saved address into the form for editing, and the order matters because later steps
     * overwrite earlier ones. MATRIX selections are matched by code, then the geolocation moves
     * the map, the stored parts and any marker-joined address fill the text fields, and the final
     * bindAddressFields copies view model values into the form once.
     */
    private fun populateFromShippingAddress() {
        if (shippingAddress != null) {
            addAddressFragmentView.findViewById<TextView>(R.id.tvHeader).text = getString(R.string.edit_address)
            if (!GovernorateViewModel.cachedGovernorates.isNullOrEmpty()
                && PaymentLauncher.launchModel?.locationMode == PaymentLauncher.LocationMode.MATRIX
            ) {

                // Saved codes are matched exactly, so saved "A1" finds "A1" and never "A10". The
                // saved address must carry a governorate, city, area and street whenever these
                // lists are present.
                for (gov in GovernorateViewModel.cachedGovernorates!!) {
                    // There is no break, so if several governorates share the code the last one
                    // wins; when none matches, any governorate already selected is kept and the
                    // city search below runs against it.
                    if (gov.getCode() == shippingAddress!!.getGovernorate()!!.getCode()) {
                        governorate = gov
                        if (PaymentLauncher.languages!!.equals(PaymentLauncher.Language.ARABIC)) {
                            viewModel.governorate = governorate!!.getNameSecondaryLang()
                        } else {
                            viewModel.governorate = governorate!!.getNamePrimaryLang()
                        }
                    }
                }

                // Each level searches only inside the level matched above, so an unmatched
                // governorate leaves city, area and street as they already were.
                if (governorate?.getCityDataModels() != null) {
                    for (cty in governorate!!.getCityDataModels()!!) {
                        if (cty.getCode() == shippingAddress!!.getCity()!!.getCode()) {
                            city = cty
                            viewModel.city = if (PaymentLauncher.languages!!.equals(PaymentLauncher.Language.ARABIC)) city!!.getNameSecondaryLang() else city!!.getNamePrimaryLang()
                        }
                    }
                }

                if (city?.getAreaDataModels() != null) {
                    for (ara in city!!.getAreaDataModels()!!) {
                        if (ara.getCode() == shippingAddress!!.getArea()!!.getCode()) {
                            area = ara
                            viewModel.area = if (PaymentLauncher.languages!!.equals(PaymentLauncher.Language.ARABIC)) area!!.getNameSecondaryLang() else area!!.getNamePrimaryLang()
                        }
                    }
                }

                if (area?.getStreetDataModels() != null) {
                    for (str in area!!.getStreetDataModels()!!) {
                        if (str.getCode() == shippingAddress!!.getStreet()!!.getCode()) {
                            street = str
                            viewModel.streetName = if (PaymentLauncher.languages!!.equals(PaymentLauncher.Language.ARABIC)) street!!.getNameSecondaryLang() else street!!.getNamePrimaryLang()
                        }
                    }
                }
            }

            // Both coordinates must be present. moveMapToLocation then runs updateLocation again
            // and, when neither coordinate is zero, re-matches governorate and city by geocoded
            // name, which can replace the code-matched objects above.
            shippingAddress?.getGeolocation()?.let { geo ->
                if (geo.latitude != null && geo.longitude != null) {
                    updateLocation(
                        LatLng(
                            geo.latitude!!, geo.longitude!!
                        )
                    )
                    moveMapToLocation(
                        LatLng(
                            geo.latitude!!, geo.longitude!!
                        )
                    )
                }
            }

            // Building, floor and apartment come from the stored fields first; a marker-joined
            // address below replaces them.
            shippingAddress?.getBuildingNumber()?.let { buildingNumber ->
                (findViewCached(R.id.etBuilding) as EditText).setText(buildingNumber)
            }

            shippingAddress?.getGeolocation()?.streetName?.let { streetName ->
                // Street Name
                viewModel.streetName = streetName
                addAddressFragmentView.findViewById<EditText>(R.id.etStreetGeo).setText(streetName)
            }

            shippingAddress?.getFloorNumber()?.let { floorNumber ->
                addAddressFragmentView.findViewById<EditText>(R.id.etFloor).setText(floorNumber)
            }

            shippingAddress?.getApartmentNumber()?.let { apartmentNumber ->
                // Apartment Number
                addAddressFragmentView.findViewById<EditText>(R.id.etApartment)
                    .setText(apartmentNumber)
            }

            // Missing parts become empty strings in the view model, so bindAddressFields writes ""
            // rather than "null" into the fields.
            viewModel.buildingNumber = shippingAddress?.getBuildingNumber() ?: ""
            viewModel.floorNumber = shippingAddress?.getFloorNumber() ?: ""
            viewModel.apartmentNumber = shippingAddress?.getApartmentNumber() ?: ""

            shippingAddress?.getAddress()?.let { address ->

                if (PaymentLauncher.launchModel!!.locationMode == PaymentLauncher.LocationMode.MATRIX) {
                    // In MATRIX mode the landmark is the text after the last comma: "Gov, City,
                    // Near the park" gives " Near the park" with its leading space, and an address
                    // without a comma gives "".
                    val matrixAddress = address.substringAfterLast(",", "")
                    addAddressFragmentView.findViewById<EditText>(R.id.etLandmark).setText(matrixAddress)
                    viewModel.additionalDetails = matrixAddress
                } else {
                    // Other modes show the whole stored address as the landmark.
                    addAddressFragmentView.findViewById<EditText>(R.id.etLandmark).setText(address)
                }

                // The address may hold its parts joined by a marker; split them into the fields
                if (
                    address.contains("$#!$")
                ) {
                    // Each part is parsed by its own PaymentUtils helper and written to both the
                    // view model and its field, replacing the values set from the stored parts
                    // above.
                    viewModel.floorNumber = (
                        PaymentUtils.parseFloorNumber(
                            address
                        )
                    )
                    addAddressFragmentView.findViewById<EditText>(R.id.etFloor).setText(
                        viewModel.floorNumber.toString()
                    )
                    viewModel.buildingNumber = (
                        PaymentUtils.parseBuildingNumber(
                            address
                        )
                    )
                    addAddressFragmentView.findViewById<EditText>(R.id.etBuilding).setText(
                        viewModel.buildingNumber.toString()
                    )
                    viewModel.apartmentNumber = (
                        PaymentUtils.parseApartmentNumber(
                            address
                        )
                    )
                    addAddressFragmentView.findViewById<EditText>(R.id.etApartment).setText(
                        viewModel.apartmentNumber.toString()
                    )
                    viewModel.additionalDetails = (
                        PaymentUtils.parseAdditionalDetails(
                            address
                        )
                    )
                    addAddressFragmentView.findViewById<EditText>(R.id.etLandmark).setText(
                        viewModel.additionalDetails.toString()
                    )
                }
            }

            // syncSelectedTypeFromAddressType highlights the matching button, and addressType
            // keeps the saved label, so the save check passes without a tap.
            if (shippingAddress?.getAddressType() != null) {
                addressType = shippingAddress!!.getAddressType()
                syncSelectedTypeFromAddressType()
            }

            // Runs after the geolocation street name was stored above, so the view model keeps the
            // saved street object's name, which is null when the address has no street object.
            if (PaymentLauncher.languages!!.equals(PaymentLauncher.Language.ARABIC)) {
                viewModel.streetName = shippingAddress?.getStreet()?.getNameSecondaryLang()
            } else {
                viewModel.streetName = shippingAddress?.getStreet()?.getNamePrimaryLang()
            }

            // Same visibility rules as picking: a single-area city hides the area and street rows,
            // otherwise MATRIX mode shows both pickers.
            if (city?.getAreaDataModels() != null && city?.getAreaDataModels()?.size == 1) {
                hideAreaFields()
                hideStreetFields()
                setLandmarkHint()
            } else {
                if (PaymentLauncher.launchModel?.locationMode == PaymentLauncher.LocationMode.MATRIX) {
                    showAreaFields()
                    showStreetFields()
                    setLandmarkHintMatrix()
                }
            }

            // Applied after the area rule, so an area with exactly one street hides the street row
            // even if it was just shown.
            if (area?.getStreetDataModels() != null && area?.getStreetDataModels()?.size == 1) {
                hideStreetFields()
            } else {
                if (PaymentLauncher.launchModel?.locationMode == PaymentLauncher.LocationMode.MATRIX) {
                    showStreetFields()
                }
            }

            // Populate basic fields
            viewModel.receiverMobile = shippingAddress!!.getReceiverMobile()
            viewModel.receiverName = shippingAddress!!.getReceiverName()
            viewModel.addressType = shippingAddress!!.getAddressType()

            addAddressFragmentView.findViewById<EditText>(R.id.etFullName).setText(
                viewModel.receiverName ?: ""
            )
            // Setting the phone text fires the phone watcher, so isPhoneValid reflects the saved
            // number without the user typing.
            addAddressFragmentView.findViewById<EditText>(R.id.etPhoneNumber).setText(
                viewModel.receiverMobile ?: ""
            )

            // The id is copied only when geoAddress already exists, which needs the saved
            // geolocation coordinates handled above; later updateLocation calls then reuse
            // addressId.
            shippingAddress?.getGeolocation()?.id?.let { id ->
                val longValue = id.toLong()
                geoAddress?.let { geo ->
                    geo.id = longValue
                    addressId = longValue
                }
            }

            // Final additional details: MATRIX keeps the text after the last comma, replacing any
            // marker-parsed value in the view model; other modes use the geocoded line when there
            // is no saved geolocation, and the whole stored address otherwise.
            if (PaymentLauncher.launchModel!!.locationMode == PaymentLauncher.LocationMode.MATRIX) {
                viewModel.additionalDetails = (
                    shippingAddress?.getAddress()?.let { it.substringAfterLast(",", "") }
                )
            } else {
                if (shippingAddress?.getGeolocation() == null) {
                    viewModel.additionalDetails = addressLine ?: ""
                    addAddressFragmentView.findViewById<EditText>(R.id.etLandmark).setText(addressLine ?: "")
                } else {
                    viewModel.additionalDetails = shippingAddress?.getAddress() ?: ""
                }
            }

            // First call with fieldsPopulated false: when geocodedAddress is null or the mode is
            // MATRIX, the view model values, including the additional details just chosen, are
            // written into the fields.
            bindAddressFields()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflated root is stored before onViewCreated runs, since every setup helper reads
        // addAddressFragmentView.
        addAddressFragmentView = inflater.inflate(R.layout.fragment_add_address, container, false)
        return addAddressFragmentView
    }

    /**
     * Order matters: setupObservers creates locationUtils, setupListeners attaches the phone
     * watcher before the prefilled phone is set so isPhoneValid follows it, and checkGpsAndLocate
     * runs last to apply the location mode.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupObservers()
        setupBackPressHandler()
        setupListeners()
        updateShippingVisibility()
        PaymentUtils.init(requireContext())

        // Area and street rows start hidden; a city or area choice, or a loaded address, shows
        // them when needed.
        hideAreaFields()
        hideStreetFields()

        // With the phone field gone, the save handler skips the phone check, which applies only to
        // a visible field.
        if (PaymentLauncher.screen == PaymentLauncher.PaymentScreen.CHOOSE_DELIVERY_LOCATION) {
            // Delivery location only: personal details are not needed
            addAddressFragmentView.findViewById<EditText>(R.id.etPhoneNumber).visibility = View.GONE
            addAddressFragmentView.findViewById<EditText>(R.id.etFullName).visibility = View.GONE
            addAddressFragmentView.findViewById<TextView>(R.id.fullNameLabel).visibility = View.GONE
            addAddressFragmentView.findViewById<TextView>(R.id.phoneNumberLabel).visibility = View.GONE
            addAddressFragmentView.findViewById<View>(R.id.firstSeparator).visibility = View.GONE
            addAddressFragmentView.findViewById<TextView>(R.id.personalDetailsHeader).visibility = View.GONE
        }

        // Launch-model name and mobile prefill the form; a saved address loaded later overwrites
        // both.
        val launchModel = PaymentLauncher.launchModel
        if (launchModel?.launchCustomerModel?.customerName != null) {
            addAddressFragmentView.findViewById<EditText>(R.id.etFullName)
                .setText(launchModel.launchCustomerModel?.customerName ?: "")
        }

        launchModel?.let {
            val customerModel: LaunchCustomerModel? = launchModel.launchCustomerModel
            customerModel?.let {
                val customerMobile: String? = customerModel.customerMobile
                customerMobile?.let {
                    addAddressFragmentView.findViewById<EditText>(R.id.etPhoneNumber).setText(customerMobile)
                }
            }
        }

        // In MATRIX mode the saved address is loaded only in the onLoaded callback, so
        // populateFromShippingAddress runs after the load; its code matching reads
        // GovernorateViewModel.cachedGovernorates and is skipped when that is null or empty.
        if (PaymentLauncher.launchModel?.locationMode == PaymentLauncher.LocationMode.MATRIX) {
            viewModel.lookupRepository
                .loadGovernorates(object : GovernorateViewModel.GovernorateCallback {
                    override fun onLoaded(governorates: ArrayList<Governorate>?) {
                        PaymentUtils.reset()
                        if (arguments != null && requireArguments().containsKey("data")) {
                            shippingAddress = requireArguments().getSerializable("data") as ShippingAddress
                            populateFromShippingAddress()
                        }
                    }
                })
        } else {
            // Other modes load the saved address at once, since there are no lists to wait for.
            if (arguments != null && requireArguments().containsKey("data")) {
                shippingAddress =
                    requireArguments().getSerializable("data") as ShippingAddress
                populateFromShippingAddress()
            }
        }

        checkGpsAndLocate()
    }

    /**
     * Attaches the form listeners; the phone and street watchers also fire on programmatic
     * setText, so prefilled values update isPhoneValid and geoAddress as well.
     */
    private fun setupListeners() {
        (findViewCached(R.id.etPhoneNumber) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Checked only while the field is visible, and a hidden field leaves isPhoneValid as
            // it was. Any 11 characters that are not all whitespace pass, letters included, while
            // 10 or 12 characters fail.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if ((findViewCached(R.id.etPhoneNumber) as EditText).visibility == View.VISIBLE) {
                    if (!(findViewCached(R.id.etPhoneNumber) as EditText).text.isNullOrEmpty()
                        && !(findViewCached(R.id.etPhoneNumber) as EditText).text.isNullOrBlank()
                        && (findViewCached(R.id.etPhoneNumber) as EditText).text.length == 11
                    ) {
                        isPhoneValid = true
                    } else {
                        isPhoneValid = false
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        addAddressFragmentView.findViewById<EditText>(R.id.etStreetGeo)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                // Has no effect while geoAddress is null; after a fix, the user's edits become the
                // street name passed to saveAddress.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    geoAddress?.streetName = (
                        s.toString()
                    )
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })
        // Unlike city, area and street, the governorate list is not built here; it is left to
        // viewModel.loadGovernorates, with PaymentUtils.init run first.
        addAddressFragmentView.findViewById<EditText>(R.id.etGovernorate).setOnClickListener {
            PaymentUtils.init(requireContext())
            viewModel.loadGovernorates()
        }
        addAddressFragmentView.findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener {
            navigateBack()
        }
        addAddressFragmentView.findViewById<EditText>(R.id.etCity).setOnClickListener {
            showCityPicker()
        }
        addAddressFragmentView.findViewById<EditText>(R.id.etArea).setOnClickListener {
            showAreaPicker()
        }
        addAddressFragmentView.findViewById<EditText>(R.id.etStreet).setOnClickListener {
            showStreetPicker()
        }


        // Checks run in order and stop at the first failure with one toast: MATRIX needs
        // governorate, city and area but not a street, GEOLOCATION needs a street name once
        // geoAddress exists, and every mode needs an address type, then a valid phone if that
        // field is visible.
        addAddressFragmentView.findViewById<TextView>(R.id.btn_next).setOnClickListener {

            if (governorate == null && PaymentLauncher.launchModel?.locationMode == PaymentLauncher.LocationMode.MATRIX) {
                showToast(getString(R.string.error_governorate))
            } else if (city == null && PaymentLauncher.launchModel?.locationMode == PaymentLauncher.LocationMode.MATRIX) {
                showToast(getString(R.string.error_city))
            } else if (area == null && PaymentLauncher.launchModel?.locationMode == PaymentLauncher.LocationMode.MATRIX) {
                showToast(getString(R.string.error_area))
            } else if (geoAddress != null && PaymentLauncher.launchModel?.locationMode == PaymentLauncher.LocationMode.GEOLOCATION && geoAddress?.streetName.isNullOrEmpty()) {
                showToast(getString(R.string.error_street_name))
            } else if (addressType == null) {
                showToast(getString(R.string.error_address_type))
            } else {
                if (!isPhoneValid && (findViewCached(R.id.etPhoneNumber) as EditText).visibility == View.VISIBLE) {
                    // Show toast for invalid phone number
                    showToast(getString(R.string.enter_correct_phone_number))
                } else {
                    // Reads the latest typed text into the view model before saving.
                    bindAddressFields()

                    // Edits pass the saved address id and new addresses pass null; the landmark
                    // goes as typed, or as "" when empty or blank.
                    viewModel.saveAddress(
                        governorate,
                        city,
                        area,
                        street,
                        addressType!!,
                        if (shippingAddress != null) shippingAddress!!.getId() else null,
                        geoAddress,
                        if ((findViewCached(R.id.etLandmark) as EditText).text.isNotEmpty()
                            && !(findViewCached(R.id.etLandmark) as EditText).text.isBlank()
                        ) (findViewCached(R.id.etLandmark) as EditText).text.toString() else "",
                        isDefault,
                        addAddressFragmentView
                    )
                }
            }
        }
        // Sends the current point as Double extras; the chosen point comes back through
        // onActivityResult under ApiConfig.locationRequestCode as LAT and LON strings.
        addAddressFragmentView.findViewById<TextView>(R.id.tvRefineLocation).setOnClickListener {
            startActivityForResult(
                Intent(requireContext(), ChooseLocationActivity::class.java)
                    .putExtra("LAT", currentLatLng.latitude)
                    .putExtra("LON", currentLatLng.longitude),
                ApiConfig.locationRequestCode
            )
        }
        // Tapping the already selected type does nothing; otherwise updateAddressTypeViews
        // repaints the buttons and rebuilds addressType. The same rule holds for work and other
        // below.
        addAddressFragmentView.findViewById<ImageView>(R.id.chooseHome).setOnClickListener {
            if (selectedType != 1) {
                selectedType = 1
                updateAddressTypeViews()
            }
        }
        addAddressFragmentView.findViewById<ImageView>(R.id.chooseWork).setOnClickListener {
            if (selectedType != 2) {
                selectedType = 2
                updateAddressTypeViews()
            }
        }
        addAddressFragmentView.findViewById<ImageView>(R.id.chooseAnother).setOnClickListener {
            if (selectedType != 3) {
                selectedType = 3
                updateAddressTypeViews()
            }
        }

        // Add default address checkbox listeners
        addAddressFragmentView.findViewById<ImageView>(R.id.iv_default_check).setOnClickListener {
            // Toggle the default state and update the UI
            if (isDefault) {
                // Background colour is the only visible state: primary colour when default, white
                // when not.
                addAddressFragmentView.findViewById<ImageView>(R.id.iv_default_check)
                    .setBackgroundResource(R.color.white)
                isDefault = false
            } else {
                addAddressFragmentView.findViewById<ImageView>(R.id.iv_default_check)
                    .setBackgroundResource(R.color.primary_color)
                isDefault = true
            }
        }
    }


    /**
     * Asks for permissions, then loads the map. Once it is ready, moveMapToLocation with no
     * argument pins the (0, 0) placeholder, which leaves the form alone, before locationUtils is
     * called.
     */
    private fun setupMap() {
        requestLocationPermissions()

        (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(
            object : OnMapReadyCallback {
                override fun onMapReady(googleMap: GoogleMap) {
                    map = googleMap
                    moveMapToLocation()
                    // Execute the pending permission result
                    locationUtils.onPermissionResult(null, null, null)
                }
            })
    }

    /**
     * Shows a point: replaces the marker, centres and zooms the camera to level 16 and locks it
     * there. Either coordinate being non-zero refills the geocoded fields, but name matching needs
     * both to be non-zero, so (30.0, 0.0) geocodes without matching.
     */
    private fun moveMapToLocation(move: LatLng = LatLng(0.0, 0.0)) {
        marker?.remove()
        map?.moveCamera(CameraUpdateFactory.newLatLng(move))
        map?.animateCamera(CameraUpdateFactory.newLatLngZoom(move, 16f))
        map?.setLatLngBoundsForCameraTarget(LatLngBounds(move, move))
        marker = map?.addMarker(MarkerOptions().position(move))
        // The (0, 0) placeholder is not a place, so it leaves the form's fields as they are.
        if (move.latitude != 0.0 || move.longitude != 0.0) updateLocation(move)

        // Check if lat and lng are valid
        if (move.latitude != 0.0 && move.longitude != 0.0) {
            val locationAddress = PaymentUtils.reverseGeocode(
                requireContext(), move.latitude, move.longitude
            )

            // Governorate matching compares the primary name case-insensitively with the trimmed
            // adminArea and keeps the first hit; with no hit the current governorate stays.
            if (GovernorateViewModel.cachedGovernorates != null && GovernorateViewModel.cachedGovernorates!!.isNotEmpty()) {
                for (gov in GovernorateViewModel.cachedGovernorates!!) {
                    if (gov.getNamePrimaryLang().equals(locationAddress?.adminArea?.trim(), ignoreCase = true)) {
                        governorate = gov
                        if (PaymentLauncher.languages!!.equals(PaymentLauncher.Language.ARABIC)) {
                            viewModel.governorate = governorate?.getNameSecondaryLang()
                        } else {
                            viewModel.governorate = governorate?.getNamePrimaryLang()
                        }
                        break // Once found, exit the loop
                    }
                }
                // Cities match when their primary name starts with subAdminArea, case-sensitive
                // and untrimmed, so "North" matches both "North District" and "Northern Hills" and
                // the first in list order wins. Unlike a picker choice, neither match clears area
                // or street.
                if (governorate?.getCityDataModels() != null) {
                    for (cty in governorate!!.getCityDataModels()!!) {
                        if (locationAddress?.subAdminArea?.let { cty.getNamePrimaryLang().startsWith(it) } == true) {
                            city = cty
                            if (PaymentLauncher.languages!!.equals(PaymentLauncher.Language.ARABIC)) {
                                viewModel.city = city?.getNameSecondaryLang()
                            } else {
                                viewModel.city = city?.getNamePrimaryLang()
                            }
                            break
                        }
                    }
                }
            }
            // Runs only for points with both coordinates non-zero, writing any matched names into
            // the fields.
            bindAddressFields()
        }
    }

    /**
     * The list is built in getCityDataModels order so the returned position maps back; a
     * governorate without a city list still opens an empty picker, unlike the area and street
     * pickers, which show an error instead.
     */
    private fun showCityPicker() {
        if (governorate == null) {
            PaymentUtils.showToast(requireContext(), getString(R.string.please_select_governorate_first))
        } else {
            ArrayList<PickerModel>().apply {
                if (governorate?.getCityDataModels() != null) {
                    (governorate?.getCityDataModels()?.forEach { city ->
                        add(
                            PickerModel(name = if (PaymentLauncher.languages!! == PaymentLauncher.Language.ARABIC) city.getNameSecondaryLang() else city.getNamePrimaryLang())
                        )
                    })
                }
                viewModel.pickerResult.value = PickerActivity.OpenOptionsModal(
                    "city", this
                )
            }
        }
    }

    /**
     * Opens only when the city has at least one area; otherwise error_no_area_found is shown.
     */
    private fun showAreaPicker() {
        if (city == null) {
            PaymentUtils.showToast(requireContext(), getString(R.string.please_select_city_first))
        } else {
            ArrayList<PickerModel>().apply {

                if (city?.getAreaDataModels() != null && city?.getAreaDataModels()?.isNotEmpty() == true) {
                    (city?.getAreaDataModels()?.forEach { area ->
                        add(
                            PickerModel(name = if (PaymentLauncher.languages!!.equals(PaymentLauncher.Language.ARABIC)) area.getNameSecondaryLang() else area.getNamePrimaryLang())
                        )
                    })
                    viewModel.pickerResult.value = PickerActivity.OpenOptionsModal(
                        "area", this
                    )
                } else {
                    PaymentUtils.showToast(requireContext(), getString(R.string.error_no_area_found))
                }
            }
        }
    }

    /**
     * Same as showAreaPicker one level down: a street list that is null or empty shows
     * error_no_street_found.
     */
    private fun showStreetPicker() {
        if (area == null) {
            PaymentUtils.showToast(requireContext(), getString(R.string.please_select_area_first))
        } else {
            ArrayList<PickerModel>().apply {

                if (area?.getStreetDataModels() != null && area?.getStreetDataModels()?.isNotEmpty() == true) {
                    (area?.getStreetDataModels()?.forEach { street ->
                        add(
                            PickerModel(name = if (PaymentLauncher.languages!!.equals(PaymentLauncher.Language.ARABIC)) street.getNameSecondaryLang() else street.getNamePrimaryLang())
                        )
                    })
                    viewModel.pickerResult.value = PickerActivity.OpenOptionsModal(
                        "street", this
                    )
                } else {
                    PaymentUtils.showToast(requireContext(), getString(R.string.error_no_street_found))
                }
            }
        }
    }

    /**
     * Visibility helpers; the area and street rows are toggled as label and field pairs.
     */
    private fun hideAreaFields() {
        (findViewCached(R.id.txtArea) as TextView).visibility = View.GONE
        (findViewCached(R.id.etArea) as EditText).visibility = View.GONE
    }

    private fun hideStreetFields() {
        (findViewCached(R.id.txtStreetName) as TextView).visibility = View.GONE
        (findViewCached(R.id.etStreet) as EditText).visibility = View.GONE
    }

    private fun showAreaFields() {
        (findViewCached(R.id.txtArea) as TextView).visibility = View.VISIBLE
        (findViewCached(R.id.etArea) as EditText).visibility = View.VISIBLE
    }

    private fun showStreetFields() {
        (findViewCached(R.id.txtStreetName) as TextView).visibility = View.VISIBLE
        (findViewCached(R.id.etStreet) as EditText).visibility = View.VISIBLE
    }

    /**
     * Hint used when area and street are chosen automatically and their rows hidden;
     * setLandmarkHintMatrix is used while those pickers are shown.
     */
    private fun setLandmarkHint() {
        (findViewCached(R.id.etLandmark) as EditText).hint =
            requireActivity().getString(R.string.complete_address_address_without_building_no)
    }

    private fun setLandmarkHintMatrix() {
        (findViewCached(R.id.etLandmark) as EditText).hint =
            requireActivity().getString(R.string.complete_address)
    }

    /**
     * Applies the location mode to the layout: MATRIX hides the map and the geolocation street
     * field, while GEOLOCATION hides the four pickers, shows the refine link and starts the map.
     * launchModel must be set, and any other mode changes nothing.
     */
    private fun setLocationMode() {
        if (PaymentLauncher.launchModel!!.locationMode == PaymentLauncher.LocationMode.MATRIX) {
            (findViewCached(R.id.tvRefineLocation) as TextView).visibility = View.GONE
            (findViewCached(R.id.mapContainer) as LinearLayout).visibility = View.GONE
            (findViewCached(R.id.etStreetGeo) as EditText).hide()
            (findViewCached(R.id.streetNameLabelForGeo) as TextView).hide()
        }
        if (PaymentLauncher.launchModel!!.locationMode == PaymentLauncher.LocationMode.GEOLOCATION) {
            (findViewCached(R.id.txtGovernorate) as TextView).hide()
            (findViewCached(R.id.etGovernorate) as EditText).hide()
            (findViewCached(R.id.txtCity) as TextView).hide()
            (findViewCached(R.id.etCity) as EditText).hide()
            (findViewCached(R.id.txtArea) as TextView).hide()
            (findViewCached(R.id.etArea) as EditText).hide()
            (findViewCached(R.id.txtStreetName) as TextView).hide()
            (findViewCached(R.id.etStreet) as EditText).hide()
            (findViewCached(R.id.tvRefineLocation) as TextView).show()
            setupMap()
        }
    }

    /**
     * Picks one of two layouts by default note. Null or blank shows the courier and delivery
     * fields, hides the default and shipping-type rows, and hides the address header only on
     * CHOOSE_DELIVERY_LOCATION; otherwise the address header and those fields go and both rows
     * show. Both set the add title, which populateFromShippingAddress later switches to edit.
     */
    private fun updateShippingVisibility() {
        val launchModel = PaymentLauncher.launchModel

        if (launchModel?.launchCustomerModel?.defaultNote.isNullOrBlank()) {
            addAddressFragmentView.findViewById<TextView>(R.id.txtShippingType).visibility = View.VISIBLE
            addAddressFragmentView.findViewById<EditText>(R.id.etCourier).visibility = View.VISIBLE
            addAddressFragmentView.findViewById<EditText>(R.id.etDeliveryType).visibility = View.VISIBLE
            addAddressFragmentView.findViewById<TextView>(R.id.tvHeader).text =
                getString(R.string.add_new_address)

            addAddressFragmentView.findViewById<LinearLayout>(R.id.llAddressType).visibility = View.VISIBLE
            addAddressFragmentView.findViewById<LinearLayout>(R.id.llIsDeafault).visibility = View.GONE
            addAddressFragmentView.findViewById<LinearLayout>(R.id.llShippingType).visibility = View.GONE

            if (PaymentLauncher.screen == PaymentLauncher.PaymentScreen.CHOOSE_DELIVERY_LOCATION) {
                addAddressFragmentView.findViewById<LinearLayout>(R.id.llAddressHeader).visibility = View.GONE
                return
            }
            addAddressFragmentView.findViewById<LinearLayout>(R.id.llAddressHeader).visibility = View.VISIBLE
        } else {
            addAddressFragmentView.findViewById<LinearLayout>(R.id.llAddressHeader).visibility = View.GONE
            addAddressFragmentView.findViewById<TextView>(R.id.txtShippingType).visibility = View.GONE
            addAddressFragmentView.findViewById<EditText>(R.id.etCourier).visibility = View.GONE
            addAddressFragmentView.findViewById<EditText>(R.id.etDeliveryType).visibility = View.GONE
            addAddressFragmentView.findViewById<TextView>(R.id.tvHeader).text = getString(
                R.string.add_new_address
            )

            addAddressFragmentView.findViewById<LinearLayout>(R.id.llAddressType).visibility = View.VISIBLE
            addAddressFragmentView.findViewById<LinearLayout>(R.id.llIsDeafault).visibility = View.VISIBLE
            addAddressFragmentView.findViewById<LinearLayout>(R.id.llShippingType).visibility = View.VISIBLE
        }
    }

    /**
     * Checks the GPS provider alone, so a device with only network location switched on counts as
     * off.
     */
    fun isGpsEnabled(): Boolean {
        val locationManager =
            requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * The back icon, a declined GPS dialog and a denied permission all come here. A null or blank
     * default note cancels the flow as cancelFlowCallback does; otherwise navigation matches
     * navigateBackCallback.
     */
    private fun navigateBack() {
        val launchModel = PaymentLauncher.launchModel
        val defaultNote =
            launchModel?.launchCustomerModel?.defaultNote
        if (defaultNote.isNullOrBlank()) {
            PaymentLauncher.callback?.log("Cancelled")
            PaymentLauncher.reset()
            requireActivity().finish()
        } else {
            if (shippingAddress == null) {
                if (arguments == null || !requireArguments().containsKey("PREVIOUS_DESTINATION")) {
                    Navigation.findNavController(addAddressFragmentView).navigate(R.id.action_addAddressFragment_to_addressBookFragment)
                } else {
                    when (requireArguments().getString("PREVIOUS_DESTINATION")) {
                        "ADDRESS_BOOK" -> {
                            Navigation.findNavController(addAddressFragmentView).navigate(R.id.action_addAddressFragment_to_addressBookFragment)
                        }

                        "SAVED_ADDRESS" -> {
                            Navigation.findNavController(addAddressFragmentView).navigate(R.id.action_addAddressFragment_to_savedAddressesFragment)
                        }

                        "CHOSEN_ADDRESS" -> {
                            Navigation.findNavController(addAddressFragmentView).navigate(R.id.action_addAddressFragment_to_choosenAddressFragment)
                        }
                    }
                }
            } else {
                Navigation.findNavController(addAddressFragmentView).navigate(R.id.action_addAddressFragment_to_addressBookFragment)
            }
        }
    }

    /**
     * MATRIX skips the GPS check, and GEOLOCATION with GPS on sets up the map. Every other case
     * shows the enable dialog, including GPS on with a mode that is neither, or no launch model at
     * all, since a null mode is not MATRIX.
     */
    fun checkGpsAndLocate() {
        if (PaymentLauncher.launchModel?.locationMode != PaymentLauncher.LocationMode.MATRIX) {
            if (isGpsEnabled() && PaymentLauncher.launchModel?.locationMode == PaymentLauncher.LocationMode.GEOLOCATION) {
                setLocationMode()
                return
            }
            // Enable opens the system location settings under code 5, so onActivityResult checks
            // GPS again on return; declining leaves the screen through navigateBack.
            DialogHelper.showAlertDialog(
                requireActivity(),
                "GPS is disabled",
                "Kindly enable the GPS to be able to get your location",
                "enable",
                Runnable {
                    PaymentUtils.reset()
                    startActivityForResult(
                        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        locationRequestCode
                    )
                },
                "No, Thanks",
                Runnable {
                    PaymentUtils.reset()
                    navigateBack()
                },
                false
            )
            return
        }
        setLocationMode()
    }

    /**
     * Requests coarse and fine location together; the answer arrives in
     * onRequestPermissionsResult.
     */
    fun requestLocationPermissions() {
        requestPermissions(
            arrayOf(
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"
            ), permissionRequestCode
        )
    }

    /**
     * Any denied permission leaves through navigateBack. An empty grantResults array counts as
     * granted, since the loop finds no denial, and the arguments are then forwarded to
     * locationUtils.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PaymentUtils.reset()
        var permissionsGranted = true
        for (result in grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                permissionsGranted = false
            }
        }
        if (permissionsGranted) {
            PaymentUtils.init(requireContext())
            locationUtils.onPermissionResult(requestCode, permissions, grantResults)
        } else {
            navigateBack()
        }
    }

    fun showToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Member extensions usable only inside this fragment; hide uses GONE, so the view also takes
     * no layout space.
     */
    fun View.hide() {
        visibility = View.GONE
    }

    fun View.show() {
        visibility = View.VISIBLE
    }

    // Copies the stored values into the form once, then stores the form's values in the view model
    fun bindAddressFields() {
        // The text fields are filled from the view model while there is no reverse-geocode
        // result, and always in MATRIX mode, where they show the picked names. The saved building,
        // floor, apartment, landmark, name and phone are copied in only once, guarded by
        // fieldsPopulated, so later binds do not overwrite what the user typed.
        if (geocodedAddress == null || PaymentLauncher.launchModel?.locationMode == PaymentLauncher.LocationMode.MATRIX) {
            addAddressFragmentView.findViewById<EditText>(R.id.etGovernorate).setText(viewModel.governorate)
            addAddressFragmentView.findViewById<EditText>(R.id.etCity).setText(viewModel.city)
            addAddressFragmentView.findViewById<EditText>(R.id.etArea).setText(viewModel.area)
            addAddressFragmentView.findViewById<EditText>(R.id.etStreet).setText(viewModel.streetName)
            if (shippingAddress != null && !fieldsPopulated) {
                addAddressFragmentView.findViewById<EditText>(R.id.etBuilding)
                    .setText(viewModel.buildingNumber.toString())
                addAddressFragmentView.findViewById<EditText>(R.id.etFloor)
                    .setText(viewModel.floorNumber.toString())
                addAddressFragmentView.findViewById<EditText>(R.id.etApartment)
                    .setText(viewModel.apartmentNumber.toString())
                addAddressFragmentView.findViewById<EditText>(R.id.etLandmark)
                    .setText(viewModel.additionalDetails ?: "")
                addAddressFragmentView.findViewById<EditText>(R.id.etFullName)
                    .setText(viewModel.receiverName.toString())
                addAddressFragmentView.findViewById<EditText>(R.id.etPhoneNumber)
                    .setText(viewModel.receiverMobile.toString())
                fieldsPopulated = true
            }
        }
        // Runs on every call, after the optional copy-in: each form field is read back into the
        // view model, so typed text replaces earlier values and an empty field gives an empty
        // string.
        viewModel.buildingNumber = addAddressFragmentView.findViewById<EditText>(R.id.etBuilding).text.toString()
        viewModel.floorNumber = addAddressFragmentView.findViewById<EditText>(R.id.etFloor).text.toString()
        viewModel.apartmentNumber = addAddressFragmentView.findViewById<EditText>(R.id.etApartment).text.toString()
        viewModel.additionalDetails = addAddressFragmentView.findViewById<EditText>(R.id.etLandmark).text.toString()
        viewModel.receiverName = addAddressFragmentView.findViewById<EditText>(R.id.etFullName).text.toString()
        viewModel.receiverMobile = addAddressFragmentView.findViewById<EditText>(R.id.etPhoneNumber).text.toString()
        // Courier and delivery type are read even while their fields are hidden, giving whatever
        // text they hold.
        viewModel.courier = addAddressFragmentView.findViewById<EditText>(R.id.etCourier).text.toString()
        viewModel.deliveryType = addAddressFragmentView.findViewById<EditText>(R.id.etDeliveryType).text.toString()
    }

    /**
     * Maps a saved label code to the selected button: home gives 1, work 2, other 3, and an
     * unknown code -1 with none highlighted. A null code changes nothing, and addressType itself
     * is never replaced here.
     */
    private fun syncSelectedTypeFromAddressType() {
        if (addressType?.code != null) {
            selectedType = when (addressType!!.code) {
                AddressLabel.homeLabel -> {
                    addAddressFragmentView.findViewById<ImageView>(R.id.chooseHome).setBackgroundResource(R.color.primary_color)
                    addAddressFragmentView.findViewById<ImageView>(R.id.chooseWork).setBackgroundResource(R.color.white)
                    addAddressFragmentView.findViewById<ImageView>(R.id.chooseAnother).setBackgroundResource(R.color.white)
                    1
                }

                AddressLabel.workLabel -> {
                    addAddressFragmentView.findViewById<ImageView>(R.id.chooseHome).setBackgroundResource(R.color.white)
                    addAddressFragmentView.findViewById<ImageView>(R.id.chooseWork).setBackgroundResource(R.color.primary_color)
                    addAddressFragmentView.findViewById<ImageView>(R.id.chooseAnother).setBackgroundResource(R.color.white)
                    2
                }

                AddressLabel.otherLabel -> {
                    addAddressFragmentView.findViewById<ImageView>(R.id.chooseHome).setBackgroundResource(R.color.white)
                    addAddressFragmentView.findViewById<ImageView>(R.id.chooseWork).setBackgroundResource(R.color.white)
                    addAddressFragmentView.findViewById<ImageView>(R.id.chooseAnother).setBackgroundResource(R.color.primary_color)
                    3
                }

                else -> {
                    addAddressFragmentView.findViewById<ImageView>(R.id.chooseHome).setBackgroundResource(R.color.white)
                    addAddressFragmentView.findViewById<ImageView>(R.id.chooseWork).setBackgroundResource(R.color.white)
                    addAddressFragmentView.findViewById<ImageView>(R.id.chooseAnother).setBackgroundResource(R.color.white)
                    -1
                }
            }
        }
    }

    /**
     * Paints the chosen button and builds a fresh AddressLabel from the number and its constant,
     * so tapping work gives AddressLabel("2", AddressLabel.workLabel). The else case is reached
     * only for a selectedType outside 1 to 3.
     */
    private fun updateAddressTypeViews() {
        when (selectedType) {
            1 -> {
                addAddressFragmentView.findViewById<ImageView>(R.id.chooseHome)
                    .setBackgroundResource(R.color.primary_color)
                addAddressFragmentView.findViewById<ImageView>(R.id.chooseWork)
                    .setBackgroundResource(R.color.white)
                addAddressFragmentView.findViewById<ImageView>(R.id.chooseAnother)
                    .setBackgroundResource(R.color.white)
                addressType = AddressLabel(selectedType.toString(), AddressLabel.homeLabel)
            }

            2 -> {
                addAddressFragmentView.findViewById<ImageView>(R.id.chooseHome)
                    .setBackgroundResource(R.color.white)
                addAddressFragmentView.findViewById<ImageView>(R.id.chooseWork)
                    .setBackgroundResource(R.color.primary_color)
                addAddressFragmentView.findViewById<ImageView>(R.id.chooseAnother)
                    .setBackgroundResource(R.color.white)
                addressType = AddressLabel(selectedType.toString(), AddressLabel.workLabel)
            }

            3 -> {
                addAddressFragmentView.findViewById<ImageView>(R.id.chooseHome)
                    .setBackgroundResource(R.color.white)
                addAddressFragmentView.findViewById<ImageView>(R.id.chooseWork)
                    .setBackgroundResource(R.color.white)
                addAddressFragmentView.findViewById<ImageView>(R.id.chooseAnother)
                    .setBackgroundResource(R.color.primary_color)
                addressType = AddressLabel(selectedType.toString(), AddressLabel.otherLabel)
            }

            else -> {
                addAddressFragmentView.findViewById<ImageView>(R.id.chooseHome)
                    .setBackgroundResource(R.color.white)
                addAddressFragmentView.findViewById<ImageView>(R.id.chooseWork)
                    .setBackgroundResource(R.color.white)
                addAddressFragmentView.findViewById<ImageView>(R.id.chooseAnother)
                    .setBackgroundResource(R.color.white)
                addressType = AddressLabel(selectedType.toString(), AddressLabel.otherLabel)
            }
        }

    }

    /**
     * Creates the map lazily, then caches each lookup by id. Returns null when the fragment has no
     * view, and callers cast with as, so calling it then throws; a lookup that found nothing is
     * stored as null and retried on the next call.
     */
    fun findViewCached(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]
        if (view == null) {
            val fragmentView = getView() ?: return null
            view = fragmentView.findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    /**
     * Clears the cache so a recreated view is not served widgets from the destroyed one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Clears the cached views.
     */
    fun clearViewCache() {
        // Empties the cache without dropping the map; findViewCached refills it on demand.
        viewCache?.clear()
    }
}
