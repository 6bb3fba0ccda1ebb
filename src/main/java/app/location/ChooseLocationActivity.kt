/*
 * Lets the user pick a point on a map and sends its coordinates and address back to the calling
 * activity. onCreate builds a location presenter from PresenterFactory, requests the map
 * asynchronously, reads the starting point from the LAT and LON extras, and checks location
 * permission. Device fixes then arrive in onLocationChanged, and map pans arrive in the camera
 * idle listener; each one writes currentLocation and the on-screen address. Only the pick button
 * copies currentLocation into selectedLatLng and addressText. Every exit through back, close or
 * pick goes through returnResult, while request codes route permission, settings, resolution and
 * place search results back into the same flow.
 */
package app.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import app.payment.ColorRes
import app.payment.LayoutIds
import app.payment.PaymentLauncher
import app.payment.StringIds
import app.payment.ViewIds
import app.payment.util.PaymentUtils
import com.zaltevex.fawrypay.ui.activities.choose_location_activity.BaseLocationProvider
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.IOException
import java.util.Arrays
import java.util.Locale
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Implements the map, API client, location and GPS state callbacks itself, so the map and the
 * presenter report straight into this activity; several of these callbacks have empty bodies.
 */
class ChooseLocationActivity : AppCompatActivity(),
        GoogleMap.OnMapClickListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, GpsStateListener {

    /**
     * Built in onCreate before ensureLocationPermission first runs; every permission check and
     * update start goes through it, and onDestroy stops its updates.
     */
    private lateinit var presenter: BaseLocationProvider
    private var mapFragment: SupportMapFragment? = null
    private var apiClient: GoogleApiClient? = null
    /**
     * Makes onMapReady configure the map and attach its idle listener only once.
     */
    private var cameraInitialized = false
    /**
     * Null until onMapReady runs; onLocationChanged drops fixes while it is null.
     */
    private var map: GoogleMap? = null
    private var locationMarker: Marker? = null
    /**
     * The point the pick button will return, written by a device fix, the camera idle listener or
     * a place search, whichever ran last.
     */
    private var currentLocation: Location? = null
    private val defaultZoom = 16
    /**
     * Sent back under ADDRESS; stays empty unless the pick button found an address.
     */
    var addressText: String = ""
    private val PERMISSION_REQUEST_CODE = 1
    private val CHECK_SETTINGS_REQUEST_CODE = 17788
    private val RESOLVE_REQUEST_CODE = 17789
    private val PLACE_REQUEST_CODE = 12348
    /**
     * Sent back under LAT and LON; onCreate replaces it with the incoming extras, and afterwards
     * only the pick button changes it.
     */
    var selectedLatLng = LatLng(0.0, 0.0)
    /**
     * Lets the first fix that reaches a ready map move the camera to selectedLatLng instead of to
     * the device.
     */
    private var firstLocationUpdate = true
    /**
     * Set by the my-location button, so that only the next update after it moves the camera to the
     * device and the point the user moved the map to stays put.
     */
    private var centreOnDevice = false

    /**
     * Back hands the current selection to the caller as a result instead of cancelling.
     */
    override fun onBackPressed() {
        returnResult()
    }

    /**
     * Reverse-geocodes one result, in Arabic when PaymentLauncher's language is Arabic and in
     * English otherwise, and returns its first address line; an IOException is printed and treated
     * as no match, and no match returns the text "null".
     */
    private fun geocodeLatLngToString(latitude: Double, longitude: Double): String {
        var locale = Locale("en")
        if (PaymentLauncher.languages == PaymentLauncher.Language.ARABIC) {
            locale = Locale("ar")
        }
        val geocoder = Geocoder(this, locale)
        var addresses: List<Address>? = null
        var resultMessage: String = "null"
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (addresses != null && addresses.size > 0) {
            val address = addresses[0]
            resultMessage = address.getAddressLine(0)
            val city = addresses[0].getLocality()
            val state = addresses[0].getAdminArea()
            val country = addresses[0].getCountryName()
            val postalCode = addresses[0].getPostalCode()
            val featureName = addresses[0].getFeatureName()

        }
        return resultMessage
    }

    /**
     * Does the same lookup as geocodeLatLngToString but always in English, and returns the whole
     * first Address, or null when the lookup throws or finds nothing.
     */
    private fun geocodeLatLngToAddress(latitude: Double, longitude: Double): Address? {

        val locale = Locale("en")
        val geocoder = Geocoder(this, locale)
        var addresses: List<Address>? = null
        var result: Address? = null
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (addresses != null && addresses.size > 0) {
            val address = addresses[0]
            val addressText = addresses[0].getAddressLine(0)
            val city = addresses[0].getLocality()
            val state = addresses[0].getAdminArea()
            val country = addresses[0].getCountryName()
            val postalCode = addresses[0].getPostalCode()
            val featureName = addresses[0].getFeatureName()
            result = addresses[0]

        }
        return result
    }


    /**
     * Starts updates when no GPS provider is present, or when permission is held whatever the GPS
     * and network state; only a missing permission on API 23 or later asks the user, and the
     * answer arrives in onRequestPermissionsResult.
     */
    private fun ensureLocationPermission() {
        if (presenter.isGpsProviderPresent()) {
            if (presenter.hasLocationPermission() && presenter.isGpsAndNetworkEnabled()) {
                presenter.startLocationUpdates(this)
            } else if (!presenter.hasLocationPermission()) {
                // Below API 23 without permission, nothing starts here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                            PERMISSION_REQUEST_CODE
                    )
                }
            } else {
                // Permission is held but GPS or network is off; updates still start.
                presenter.startLocationUpdates(this)
            }
        } else {
            presenter.startLocationUpdates(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_choose_location)
        supportActionBar?.hide()
        // The setters must run before createPresenter, which reads the values they store.
        val presenterFactory = PresenterFactory
        presenterFactory.setContext(this)
        presenterFactory.setDataSource(this)
        presenterFactory.setListener(this)
        presenter = presenterFactory.createPresenter()

        buildApiClient()

        mapFragment = supportFragmentManager.findFragmentById(ViewIds.map_fragment) as SupportMapFragment
        // onMapReady runs later, so fixes from the updates started below can arrive first and be
        // dropped.
        mapFragment!!.getMapAsync(this)

        // A missing extra gives 0.0, so the starting selection is then 0,0.
        val latitude = intent.getDoubleExtra("LAT", 0.0)
        val longitude = intent.getDoubleExtra("LON", 0.0)
        selectedLatLng = LatLng(latitude,longitude)
        ensureLocationPermission()
        setupButtons()

        // Places must be initialised before launchPlaceAutocomplete builds its intent.
        Places.initialize(this, getResources().getString(StringIds.places_api_key))

        val layoutSearch: RelativeLayout = findViewById(ViewIds.search_layout)
        layoutSearch.setOnClickListener { launchPlaceAutocomplete() }
        val closeButton: FloatingActionButton = findViewById(ViewIds.close_button)
        // Closing also returns a result, with the selection unchanged unless the pick button ran.
        closeButton.setOnClickListener { returnResult() }
    }

    private fun setupButtons() {
        val imgIcon: ImageView = findViewById(ViewIds.marker_icon)
        // The centre marker icon stays hidden until a camera idle or a place result produces an
        // address.
        imgIcon.setVisibility(View.GONE)
        val myLocationBtn: FloatingActionButton = findViewById(ViewIds.my_location_button)
        myLocationBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The flag is set first so that the update started by the permission path can see
                // it.
                centreOnDevice = true
                ensureLocationPermission()
            }
        })

        val pickLocationBtn: AppCompatButton = findViewById(ViewIds.pick_location_button)
        pickLocationBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (currentLocation != null) {
                    // The returned address is looked up in English even when the screen shows
                    // Arabic; with no match, addressText becomes empty.
                    val selectedLatLng = geocodeLatLngToAddress(currentLocation!!.getLatitude(), currentLocation!!.getLongitude())
                    this@ChooseLocationActivity.selectedLatLng = LatLng(currentLocation!!.getLatitude(), currentLocation!!.getLongitude())
                    addressText = selectedLatLng?.getAddressLine(0) ?: ""
                }
                // Runs even when currentLocation is still null, and then returns the earlier
                // selection.
                returnResult()
            }
        })
    }

    /**
     * Registers this activity for both connection callbacks, whose bodies here are empty.
     */
    @Synchronized
    fun buildApiClient() {
        apiClient = GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build()
    }

    override fun onConnectionSuspended(i: Int) {

    }

    override fun onMapClick(latLng: LatLng) {
        //nothing here
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        return false
    }

    override fun onConnected(bundle: Bundle?) {

    }

    override fun onStatusChanged(s: String?, s2: String?) {

    }

    @SuppressLint("MissingPermission")
    override fun onLocationChanged(lastLocation: Location?) {
        currentLocation = lastLocation
        // a fix that comes before the map is ready waits for the next one
        if (map == null) return
        locationMarker?.remove()
        // clear removes every marker, so only the newest dot stays on the map.
        map!!.clear()
        map!!.setMyLocationEnabled(true)
        // lastLocation is dereferenced with !!, so it must be non-null here.
        val latLng = LatLng(lastLocation!!.getLatitude(), lastLocation.getLongitude())
        val dotCircle = MarkerOptions()
        dotCircle.position(latLng)
        dotCircle.icon(BitmapDescriptorFactory.fromResource(ColorRes.location_dot))
        locationMarker = map!!.addMarker(dotCircle)
        if (firstLocationUpdate) {
            map!!.moveCamera(CameraUpdateFactory.newLatLng(selectedLatLng))
            firstLocationUpdate = false
        } else if (centreOnDevice) {
            map!!.moveCamera(CameraUpdateFactory.newLatLng(latLng))
            centreOnDevice = false
        }
        // The zoom is reapplied on every fix, whether or not the camera moved.
        map!!.animateCamera(CameraUpdateFactory.zoomTo(defaultZoom.toFloat()))
        // This shows the device's address even when the camera sits elsewhere; when the camera
        // next goes idle, its listener replaces the text and currentLocation with the map centre.
        val returnedAddress: String = geocodeLatLngToString(latLng.latitude, latLng.longitude)
        val locationText: TextView = findViewById(ViewIds.location_text)
        locationText.text = returnedAddress
        val pickLocationBtn: AppCompatButton = findViewById(ViewIds.pick_location_button)
        pickLocationBtn.setEnabled(true)
    }

    /**
     * Turns off the built-in my-location button and the toolbar, enables all gestures, places the
     * camera at a fixed starting point and zoom, and attaches the listener that follows the user's
     * panning.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        if (!cameraInitialized) {
            this.map = googleMap
            this.map?.uiSettings?.setMyLocationButtonEnabled(false)
            this.map?.setOnMapClickListener(this)
            this.map?.setOnMarkerClickListener(this)
            this.map?.uiSettings?.setMapToolbarEnabled(false)
            this.map?.uiSettings?.setZoomGesturesEnabled(true)
            this.map?.uiSettings?.setScrollGesturesEnabled(true)
            this.map?.uiSettings?.setRotateGesturesEnabled(true)
            this.map?.uiSettings?.setTiltGesturesEnabled(true)
            cameraInitialized = true
            val initialLatLng = LatLng(30.033333, 31.233334)
            this.map?.moveCamera(CameraUpdateFactory.newLatLng(initialLatLng))
            this.map?.animateCamera(CameraUpdateFactory.zoomTo(defaultZoom.toFloat()))

            this.map?.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
                // Whenever the camera stops, the map centre becomes currentLocation and its
                // address becomes the screen text, so after panning the pick button returns the
                // centre and not the device.
                override fun onCameraIdle() {
                    val center = map?.cameraPosition
                    val latLng = center?.target!!
                    val addressText = geocodeLatLngToString(latLng.latitude, latLng.longitude)
                    val latitudeRounded = PaymentUtils.roundUpFourDecimals(latLng.latitude).toString()
                    val longitudeRounded = PaymentUtils.roundUpFourDecimals(latLng.longitude).toString()

                    if (latitudeRounded == "30.0333" && longitudeRounded.equals("31.2333", ignoreCase = false)) {
                    }

                    // Only a non-empty address updates the screen and currentLocation; otherwise
                    // the earlier values stay.
                    if (!TextUtils.isEmpty(addressText)) {
                        val imgIcon: ImageView = findViewById(ViewIds.marker_icon)
                        if (imgIcon.getVisibility() == View.GONE) {
                            findViewById<ImageView>(ViewIds.marker_icon).setVisibility(View.VISIBLE)
                        }
                        val locationText: TextView = findViewById(ViewIds.location_text)
                        locationText.text = addressText
                        val pickLocationBtn: AppCompatButton = findViewById(ViewIds.pick_location_button)
                        pickLocationBtn.setEnabled(true)
                        currentLocation = Location("")
                        currentLocation!!.setLatitude(latLng.latitude)
                        currentLocation!!.setLongitude(latLng.longitude)
                    }
                }
            })
        }
    }


    /**
     * Place search results move the camera and the pending point; other request codes go to super
     * first and then drive location updates.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PLACE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Only the LAT_LNG field requested in launchPlaceAutocomplete is read here, and it
                // must be present.
                val place: Place = Autocomplete.getPlaceFromIntent(data!!)
                val latLng = LatLng(place.getLatLng()!!.latitude, place.getLatLng()!!.longitude)
                map!!.moveCamera(CameraUpdateFactory.newLatLng(latLng))
                map!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, defaultZoom.toFloat()))
                val returnedAddress = geocodeLatLngToString(latLng.latitude, latLng.longitude)
                findViewById<ImageView>(ViewIds.marker_icon).setVisibility(View.VISIBLE)
                val locationText: TextView = findViewById(ViewIds.location_text)
                locationText.text = returnedAddress
                currentLocation = Location("")
                currentLocation!!.setLatitude(latLng.latitude)
                currentLocation!!.setLongitude(latLng.longitude)
                val pickLocationBtn: AppCompatButton = findViewById(ViewIds.pick_location_button)
                pickLocationBtn.setEnabled(true)
            } else if (resultCode == 2) {
                val status = Autocomplete.getStatusFromIntent(data!!)
                Toast.makeText(this, status.statusMessage, Toast.LENGTH_SHORT).show()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
            // An accepted settings result starts updates here, and because it is not
            // RESOLVE_REQUEST_CODE it also reaches ensureLocationPermission below.
            if (requestCode == CHECK_SETTINGS_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK)
                    presenter.startLocationUpdates(this)
            }

            if (requestCode == RESOLVE_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK)
                    presenter.startLocationUpdates(this)
                else
                    finish()
            } else {
                // Every other request code re-runs the permission check.
                ensureLocationPermission()
            }
        }
    }

    /**
     * The answer from the resolution screen returns to onActivityResult under
     * RESOLVE_REQUEST_CODE; a failed send is only printed.
     */
    override fun onResolutionRequired(intentSender: IntentSender?) {
        try {
            startIntentSenderForResult(intentSender, RESOLVE_REQUEST_CODE, null, 0, 0, 0, null)
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
        }

    }

    override fun onConnectionFailed(p0: ConnectionResult) {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Uses the presenter's permission check rather than grantResults; after a denial, updates
        // stay stopped.
        if (requestCode == PERMISSION_REQUEST_CODE && presenter.hasLocationPermission()) presenter.startLocationUpdates(this)
    }

    override fun onDestroy() {
        // Stops the presenter's updates before super tears the activity down.
        presenter.stopLocationUpdates()
        super.onDestroy()
    }

    /**
     * Always sets RESULT_OK and puts the coordinates in as strings, so callers must parse LAT and
     * LON back into numbers.
     */
    fun returnResult() {
        val result = Intent()
        result.putExtra("LAT", selectedLatLng.latitude.toString())
        result.putExtra("LON", selectedLatLng.longitude.toString())
        result.putExtra("ADDRESS", addressText)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    fun launchPlaceAutocomplete() {
        val fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG)
        // Opens an overlay search limited to address results in the one country listed; the
        // returned Place carries only the three fields above.
        val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
                .setTypeFilter(TypeFilter.ADDRESS)
                .setCountries(Arrays.asList("EG"))
                .build(this)
        startActivityForResult(intent, PLACE_REQUEST_CODE)
    }
}
