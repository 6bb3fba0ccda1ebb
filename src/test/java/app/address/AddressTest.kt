/*
 * Drives the library's address, location-picker and cart screens end to end under Robolectric,
 * against the recorded back end. Each test opens the merchant app with a customer token whose
 * address book fits its need and sets the device's location and permissions through shadows. It
 * then clicks through the screens and checks views, toasts, recorded requests and the messages the
 * merchant app received. Waits go through idleUntil because replies arrive off the main thread.
 */
package app.address

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.Backend
import app.cards.SwipeButtonsCallback
import app.idleUntil
import app.location.ChooseLocationActivity
import app.merchant.DeleteBottomSheet
import app.merchantApp
import app.model.DeliveryAddress
import app.model.DeliveryData
import app.model.FormTexts
import app.model.ZaltevexLaunchModel
import app.open
import app.payment.PaymentLauncher
import app.payment.ViewIds
import app.screen
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.zaltevex.fawrypay.ui.address_module.add_address.AddAddressFragment
import com.zaltevex.fawrypay.ui.address_module.myaddressbook.MyAddressBookFragment
import com.zaltevex.fawrypay.ui.payment_module.card_payment_frag.CardPaymentFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * FixedGeocoder replaces Geocoder in every test here, so each lookup sees the address held in its
 * companion.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AddressTest.FixedGeocoder::class])
class AddressTest {
    /** Robolectric's geocoder answers per instance; the library makes a new one for each lookup. */
    @Implements(Geocoder::class)
    class FixedGeocoder {
        /**
         * The coordinates and count are ignored: a lookup returns the one address when it is set
         * and an empty list when it is null, which the form treats as no street found.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = listOfNotNull(address)

        /**
         * Shared by all Geocoder instances; locatedAt sets it, and tests that need no result set
         * it to null.
         */
        companion object { var address: Address? = null }
    }

    private val context = RuntimeEnvironment.getApplication()

    /** customer-1's book is only read, customer-3's is for deleting, customer-2's for adding and editing. */
    private fun app(customer: Int = 1, token: String = "customer-$customer-token") = merchantApp().apply {
        // The token travels as defaultNote and picks the address book, so app(2) sends
        // customer-2-token. launchCustomerModel must be set, or !! throws.
        model.launchCustomerModel!!.defaultNote = token
    }

    /** The device is at this point, with GPS on, location allowed and the geocoder naming the street. */
    private fun locatedAt(lat: Double, lng: Double) {
        // Both location permissions are granted so the permission check passes without a dialog.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = context.getSystemService(LocationManager::class.java)
        // Both providers are enabled because isGpsAndNetworkEnabled needs GPS and network on
        // together.
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { shadowOf(manager).setProviderEnabled(it, true) }
        // simulateLocation stores the point as the last known location and sends it to any
        // registered listener, so screens opened later still find it.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
        FixedGeocoder.address = Address(java.util.Locale.ENGLISH).apply {
            latitude = lat; longitude = lng; thoroughfare = "Tahrir St"; setAddressLine(0, "12 Tahrir St, Cairo")
        }
    }

    private fun AppCompatActivity.rows(): RecyclerView = findViewById(ViewIds.rvSavedAddresses)

    /**
     * The !! fails while the row is not laid out, so callers first wait for its view holder.
     */
    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    private fun AppCompatActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun AppCompatActivity.form(): AddAddressFragment {
        // The map must be ready as well, because the form pins its marker on it.
        idleUntil { screen() is AddAddressFragment && (screen() as AddAddressFragment).map != null }
        return screen() as AddAddressFragment
    }

    /** customer-2's address book at 30.05, 31.24, with the form of a new address open. */
    private fun newAddressForm(): Pair<AppCompatActivity, AddAddressFragment> {
        // The location is set before the screen opens, so the form can use the last known point at
        // once; a later test covers the opposite order.
        locatedAt(30.05, 31.24)
        val screen = app(2).open("manage_address")
        // The add button becomes visible once the book has loaded.
        idleUntil { screen.findViewById<View>(ViewIds.btnAddNewAddress).visibility == View.VISIBLE }
        screen.findViewById<View>(ViewIds.btnAddNewAddress).performClick()
        return screen to screen.form()
    }

    private fun AppCompatActivity.fill(name: String, phone: String, building: String = "12") {
        findViewById<EditText>(ViewIds.etFullName).setText(name)
        findViewById<EditText>(ViewIds.etPhoneNumber).setText(phone)
        findViewById<EditText>(ViewIds.etBuilding).setText(building)
        // chooseHome picks the HOME type that the POST check expects, and btn_next validates the
        // form and submits it.
        findViewById<View>(ViewIds.chooseHome).performClick()
        findViewById<View>(ViewIds.btn_next).performClick()
    }

    /** A merchant that requires shipping, and a customer without a token. */
    private fun shippingRequired() = app(1, token = "").apply {
        // Keeps the customer and charge items but switches to a merchant whose settings require
        // shipping.
        model = ZaltevexLaunchModel(model.launchCustomerModel, FormTexts("MERCHANT-2002", "order-2", "merchant-2002-secure-key"), model.chargeItems, apiPath = model.apiPath)
    }

    /**
     * Returns the latest request of that method whose path contains /addresses; last throws if
     * there is none.
     */
    private fun lastRequest(method: String) = Backend.instance.requests.last { it.method == method && it.path!!.contains("/addresses") }

    /**
     * Returns the most recently shown AlertDialog; last throws when none has been shown.
     */
    private fun latestDialog() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last()

    @Test
    fun theAddressBookListsTheAddresses_andARowsEditOpensTheFormThatPutsItBack() {
        locatedAt(30.05, 31.24)
        val screen = app(2).open("manage_address")
        // Row 0 being laid out means the list reply has arrived.
        idleUntil { screen.rows().findViewHolderForAdapterPosition(0) != null }
        assertEquals("7 Port Said St, Raml", screen.rows().row(0).findViewById<TextView>(ViewIds.tvAddress).text.toString())
        // Row 0's tvDelete view opens the address form in edit mode for that address.
        screen.rows().row(0).findViewById<View>(ViewIds.tvDelete).performClick()
        screen.form()
        // Typing waits until the saved receiver name is loaded, so the edit starts from the saved
        // address.
        idleUntil { screen.text(ViewIds.etFullName) == "Karim Nabil" }
        screen.fill("Karim N.", "01122334455")
        idleUntil { screen.screen() is MyAddressBookFragment }
        // The body is cloned because readUtf8 consumes the recorded buffer. Id 504 shows the PUT
        // updates the existing address instead of adding one.
        val put = JsonParser.parseString(lastRequest("PUT").body.clone().readUtf8()).asJsonObject
        assertEquals(504, put.get("id").asInt)
        assertEquals("Karim N.", put.get("receiverName").asString)
    }

    @Test
    fun withoutADeviceLocationAnEditedAddressGetsNoMadeUpStreet() {
        // With no geocoder result and no simulated location, the street field must stay empty.
        FixedGeocoder.address = null
        val screen = app(2).open("manage_address")
        idleUntil { screen.rows().findViewHolderForAdapterPosition(0) != null }
        screen.rows().row(0).findViewById<View>(ViewIds.tvDelete).performClick()
        screen.form()
        idleUntil { screen.text(ViewIds.etFullName) == "Karim Nabil" }
        assertEquals("", screen.text(ViewIds.etStreetGeo))
    }

    @Test
    fun addingAnAddressPinsTheDeviceLocationAndSavesIt() {
        val (screen, form) = newAddressForm()
        // The single marker must sit on the simulated point, 30.05, 31.24.
        idleUntil { form.map!!.markers.singleOrNull()?.position == LatLng(30.05, 31.24) }
        assertEquals("Tahrir St", screen.text(ViewIds.etStreetGeo))
        // A floor of "3 " with a trailing space must arrive as the number 3 in the POST.
        screen.findViewById<EditText>(ViewIds.etFloor).setText("3 ")
        screen.fill("Laila Samir", "01234567890")
        // Two rows means the new address joined the one already in customer-2's book.
        idleUntil { screen.screen() is MyAddressBookFragment && screen.rows().adapter?.itemCount == 2 }
        val post = JsonParser.parseString(lastRequest("POST").body.clone().readUtf8()).asJsonObject
        assertEquals("HOME", post.getAsJsonObject("addressType").get("code").asString)
        assertEquals(3, post.get("floorNumber").asInt)
        // A delta of 0.0 demands the exact latitude, so the pinned point is sent unrounded.
        assertEquals(30.05, post.getAsJsonObject("geolocation").get("latitude").asDouble, 0.0)
    }

    @Test
    fun withoutACachedFixTheFormPinsTheDevicesNextOne_andBackFromItReturnsToTheBook() {
        // Permission and providers are set, but no location exists until after the form opens.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = context.getSystemService(LocationManager::class.java)
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { shadowOf(manager).setProviderEnabled(it, true) }
        val app = app(2)
        val screen = app.open("manage_address")
        idleUntil { screen.findViewById<View>(ViewIds.btnAddNewAddress).visibility == View.VISIBLE }
        screen.findViewById<View>(ViewIds.btnAddNewAddress).performClick()
        val form = screen.form()
        // The point arrives only now, so the marker must come from a live update rather than a
        // cached one.
        locatedAt(30.05, 31.24)
        idleUntil { form.map!!.markers.singleOrNull()?.position == LatLng(30.05, 31.24) }

        // The first back leaves the form for the book without telling the merchant anything.
        screen.onBackPressedDispatcher.onBackPressed()
        idleUntil { screen.screen() is MyAddressBookFragment && screen.rows().adapter != null }
        assertTrue(screen.screen() is MyAddressBookFragment)
        assertTrue(app.received.none { it.contains("Cancelled") })
        screen.onBackPressedDispatcher.onBackPressed()
        // The second back leaves the book, and the merchant hears onFailure: Cancelled exactly
        // once.
        assertEquals(listOf("onFailure: Cancelled"), app.received.filter { it.contains("Cancelled") })
    }

    @Test
    fun thePickerCentresOnTheDeviceOnlyWhenAsked_andStopsFollowingItWhenClosed() {
        val manager = context.getSystemService(LocationManager::class.java)
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { shadowOf(manager).setProviderEnabled(it, true) }
        // The picker opens on the LAT and LON extras, 30.0 and 31.0, before any device point is
        // known.
        val picker = Robolectric.buildActivity(ChooseLocationActivity::class.java, Intent().putExtra("LAT", 30.0).putExtra("LON", 31.0)).setup()
        var map: GoogleMap? = null
        (picker.get().supportFragmentManager.findFragmentById(ViewIds.map_fragment) as SupportMapFragment).getMapAsync { map = it }
        // Delivers the device point 30.05, 31.24 and runs the main looper so the picker's
        // callbacks happen.
        fun fix() {
            shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.05; longitude = 31.24 })
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        // location allowed in the system's dialog
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Request code 1 with a grant acts as the user allowing location; updates begin once a
        // listener is registered.
        picker.get().onRequestPermissionsResult(1, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        idleUntil { shadowOf(manager).getLocationUpdateListeners().isNotEmpty() }
        fix()
        // The first update leaves the camera on the intent's point.
        assertEquals(LatLng(30.0, 31.0), map!!.cameraPosition.target)
        map!!.moveCamera(CameraUpdateFactory.newLatLng(LatLng(30.06, 31.25)))
        fix()
        // After a manual move the camera stays put, so updates do not override the user's move.
        assertEquals(LatLng(30.06, 31.25), map!!.cameraPosition.target)
        picker.get().findViewById<View>(ViewIds.my_location_button).performClick()
        // After the button is pressed, the camera follows the next update. Each poll sends a new
        // update, so one lands after the click takes effect.
        idleUntil { fix(); map!!.cameraPosition.target == LatLng(30.05, 31.24) }
        picker.pause().stop().destroy()
        // Destroying the picker must leave no location listener registered.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty())
    }

    @Test
    fun theFormRefusesAnEmptyNameAndATenDigitPhone_andLeavesWithoutLocationPermission() {
        val (screen, form) = newAddressForm()
        // A ten-digit number is refused with a toast at once, before any request is sent.
        screen.fill("Laila Samir", "0123456789")
        assertEquals("Enter a correct 11-digit mobile number", ShadowToast.getTextOfLatestToast())
        screen.fill("", "01234567890")
        // The empty-name toast appears only after the looper runs.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Enter the full name" }

        // Request code 6 with a denial makes the form give up and return to the book.
        form.onRequestPermissionsResult(6, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        idleUntil { screen.screen() is MyAddressBookFragment }
    }

    @Test
    fun deletingAfterADeleteRemovesTheRightRow_andCancellingKeepsIt() {
        val screen = app(3).open("manage_address")
        idleUntil { screen.rows().adapter?.itemCount == 3 }
        fun swipeAndDelete(position: Int): DeleteBottomSheet {
            // The last ItemTouchHelper decoration is the one wired to the swipe buttons.
            val helper = (0 until screen.rows().itemDecorationCount).map { screen.rows().getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().last()
            // mCallback and clickListener are private, so reflection reaches the delete button's
            // listener without drawing a swipe.
            val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as SwipeButtonsCallback
            val button = callback.getButtons(position).single()
            (SwipeButtonsCallback.SwipeButton::class.java.getDeclaredField("clickListener").apply { isAccessible = true }
                .get(button) as SwipeButtonsCallback.ButtonClickListener).onClick()
            var sheet: DeleteBottomSheet? = null
            // The delete sheet is a child fragment of the current screen, and its view must exist
            // before its buttons can be clicked.
            idleUntil { sheet = screen.screen().childFragmentManager.fragments.filterIsInstance<DeleteBottomSheet>().firstOrNull(); sheet?.view != null }
            return sheet!!
        }
        // Closing the sheet keeps all 3 rows.
        swipeAndDelete(1).requireView().findViewById<View>(ViewIds.ivClose).performClick()
        assertEquals(3, screen.rows().adapter!!.itemCount)

        // Confirming on row 1 twice deletes 512 and then 513. After the first delete, the third
        // row moves up to position 1, so the second delete must use that row's id.
        swipeAndDelete(1).requireView().findViewById<View>(ViewIds.tvConfirm).performClick()
        idleUntil { screen.rows().adapter!!.itemCount == 2 }
        swipeAndDelete(1).requireView().findViewById<View>(ViewIds.tvConfirm).performClick()
        idleUntil { screen.rows().adapter!!.itemCount == 1 }
        assertEquals(listOf("512", "513"), Backend.instance.requests.filter { it.method == "DELETE" }.map { it.path!!.substringAfterLast("/") }.takeLast(2))
        // Only the first row is left, so its address is the one checked.
        assertEquals("12 Tahrir St, Downtown", screen.rows().row(0).findViewById<TextView>(ViewIds.tvAddress).text.toString())
    }

    @Test
    fun refiningTheLocationOnTheMapOrBySearchBringsThePointBack() {
        val (screen, form) = newAddressForm()
        screen.findViewById<View>(ViewIds.tvRefineLocation).performClick()
        // tvRefineLocation starts the picker for a result, and that intent is reused to build the
        // picker.
        val started = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ChooseLocationActivity::class.java.name, started.intent.component!!.className)

        val picker = Robolectric.buildActivity(ChooseLocationActivity::class.java, started.intent).setup().get()
        var map: GoogleMap? = null
        (picker.supportFragmentManager.findFragmentById(ViewIds.map_fragment) as SupportMapFragment).getMapAsync { map = it }
        // A manual move happens before the search, to show that the search result replaces it.
        map!!.moveCamera(CameraUpdateFactory.newLatLng(LatLng(30.06, 31.25)))
        picker.findViewById<View>(ViewIds.search_layout).performClick()
        val search = shadowOf(picker).nextStartedActivityForResult
        // The search result arrives as the place extra, and the camera must jump to 30.07, 31.22.
        shadowOf(picker).receiveResult(search.intent, Activity.RESULT_OK, Intent().putExtra("place", Place("Zamalek", LatLng(30.07, 31.22))))
        assertEquals(LatLng(30.07, 31.22), map!!.cameraPosition.target)
        picker.findViewById<View>(ViewIds.pick_location_button).performClick()
        val result = shadowOf(picker)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // LAT comes back as the string "30.07", and ADDRESS as the geocoder's first address line.
        assertEquals("30.07", result.resultIntent.getStringExtra("LAT"))
        assertEquals("12 Tahrir St, Cairo", result.resultIntent.getStringExtra("ADDRESS"))

        // Passing the picker's result back to the address screen moves the form's single marker to
        // the picked point.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, result.resultIntent)
        idleUntil { form.map!!.markers.single().position == LatLng(30.07, 31.22) }
    }

    @Test
    fun selectingAnAddressAndACourierHandsBothToTheCardPaymentScreen() {
        val screen = app(1).open("select_address")
        idleUntil { screen.rows().findViewHolderForAdapterPosition(0) != null }
        // Pay with no address chosen only shows a toast.
        screen.findViewById<View>(ViewIds.btnPay).performClick()
        assertEquals("Please select an address first", ShadowToast.getTextOfLatestToast())
        screen.rows().row(0).performClick()
        // Choosing a row loads its couriers, and two entries show that the reply is in.
        idleUntil { screen.rows().row(0).findViewById<LinearLayout>(ViewIds.llCouriers).childCount == 2 }
        // The courier request is keyed by the chosen address's governorate code.
        assertEquals("CAI", JsonParser.parseString(Backend.instance.requests.last { it.path!!.endsWith("/couriers/") }.body.clone().readUtf8()).asJsonObject.get("governorateCode").asString)
        screen.findViewById<View>(ViewIds.btnPay).performClick()
        assertEquals("Please select a courier for this address", ShadowToast.getTextOfLatestToast())
        // The second courier is chosen. The asserts below expect address id 501, that courier's
        // fee of 55.0 and its name in the payment screen's arguments.
        screen.rows().row(0).findViewById<LinearLayout>(ViewIds.llCouriers).getChildAt(1).performClick()
        screen.findViewById<View>(ViewIds.btnPay).performClick()
        idleUntil { screen.screen() is CardPaymentFragment }
        val args = screen.screen().requireArguments()
        assertEquals(501, Gson().fromJson(args.getString("shippingAddress"), DeliveryAddress::class.java).id)
        assertEquals(55.0, Gson().fromJson(args.getString("deliveryTypeJson"), DeliveryData::class.java).shippingFees, 0.0)
        assertEquals("Bosta", args.getString("courier"))
    }

    @Test
    fun aRefusedAddressListEndsTheFlow() {
        // The back end refuses this token, so the screen shows the session-expired toast and
        // finishes.
        val screen = app(1, token = "expired-token").open("select_address")
        idleUntil { screen.isFinishing }
        assertEquals("Your session has expired", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theChosenAddressGoesToTheMerchant() {
        val app = app(1)
        val screen = app.open("chosen_address")
        idleUntil { screen.rows().findViewHolderForAdapterPosition(1) != null }
        screen.rows().row(1).performClick()
        // The row's tvSelect reads Selected once the choice is applied.
        idleUntil { screen.rows().findViewHolderForAdapterPosition(1)?.itemView?.findViewById<TextView>(ViewIds.tvSelect)?.text == "Selected" }
        screen.findViewById<View>(ViewIds.btnContinue).performClick()
        assertTrue(screen.isFinishing)
        assertTrue(app.received.any { it.startsWith("onResult: success") })
        // onClosed: Finished must be the last message, after the success result.
        assertEquals("onClosed: Finished", app.received.last())
    }

    @Test
    fun withoutATokenTheFormHandsTheAddressOnToTheCardPaymentScreen() {
        locatedAt(30.05, 31.24)
        val app = shippingRequired()
        val screen = app.open("address_shipping")
        screen.form()
        // Without a token, the form hides the default-address option, llIsDeafault.
        assertEquals(View.GONE, screen.findViewById<View>(ViewIds.llIsDeafault).visibility)
        screen.fill("Mona Adel", "01012345678")
        idleUntil { screen.screen() is CardPaymentFragment }
        // The address reaches payment as JSON in the shippingAddress argument, carrying the
        // geocoder's street.
        val address = Gson().fromJson(screen.screen().requireArguments().getString("shippingAddress"), DeliveryAddress::class.java)
        assertEquals("Mona Adel", address.receiverName)
        assertEquals("Tahrir St", address.geolocation!!.streetName)
    }

    @Test
    fun theDeliveryLocationIsPinnedThenTheFormOpens_cancelTellsTheMerchant() {
        val app = app(1, token = "")
        val cancelled = app.open("choose_delivery_location")
        // Cancelling before any location tells the merchant through logEvent and finishes the
        // screen.
        cancelled.findViewById<View>(ViewIds.tvCancel).performClick()
        assertEquals("logEvent: Cancelled", app.received.last())
        assertTrue(cancelled.isFinishing)

        // A fresh app is opened, and merchantApp closes the first one.
        val screen = app(1, token = "").open("choose_delivery_location")
        locatedAt(30.05, 31.24)
        // Location is set after the screen opens; the permission grant then pins it and opens the
        // form, whose header is hidden here.
        screen.onRequestPermissionsResult(1, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        screen.form()
        assertEquals(View.GONE, screen.findViewById<View>(ViewIds.llAddressHeader).visibility)
    }

    @Test
    fun theCartShowsTheItemsAndTheirTotal() {
        val screen = app(1).open("cart_detail")
        val items = screen.findViewById<RecyclerView>(ViewIds.rvItems)
        idleUntil { items.findViewHolderForAdapterPosition(1) != null }
        // 61.0 is the sum of price times quantity over all rows.
        assertEquals("61.0 EGP", screen.text(ViewIds.tvTotal))
        items.row(1).findViewById<View>(ViewIds.btnPlus).performClick()
        // Plus on row 1 raises the subtotal by that row's unit price once: 61.0 + 10.0 = 71.0, and
        // the row's quantity goes from 1 to 2.
        assertEquals("71.0 EGP", screen.text(ViewIds.tvSubTotal))
        idleUntil { items.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<TextView>(ViewIds.tvQuantity)?.text == "2" }
    }

    @Test
    fun withGpsOffThePromptsNoThanksGoesBack() {
        val manager = context.getSystemService(LocationManager::class.java)
        // Only GPS is turned off, and the form then shows an AlertDialog prompt.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val app = shippingRequired()
        val screen = app.open("address_shipping")
        // runCatching absorbs screen()'s !! until the navigation shows a fragment.
        idleUntil { runCatching { screen.screen() }.getOrNull() is AddAddressFragment && ShadowDialog.getShownDialogs().any { it is AlertDialog } }
        // The negative button declines the prompt; the flow ends and the merchant gets log:
        // Cancelled.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleUntil { screen.isFinishing }
        assertEquals("log: Cancelled", app.received.last())
    }
}
