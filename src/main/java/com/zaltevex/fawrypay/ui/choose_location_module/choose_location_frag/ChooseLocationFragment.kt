/*
 * Lets the user pick a location on a map, marks it and then moves on to the next navigation
 * destination. setupViews must run before setupMap because the map-ready callback starts the
 * LocationFetcher, which is lateinit. Each location result goes through the listener into
 * updateMapLocation and then triggers navigation. Permission results are passed to the fetcher,
 * and the back press and the Cancel label share one cancel path that logs "Cancelled", resets the
 * launcher and finishes the activity.
 */
package com.zaltevex.fawrypay.ui.choose_location_module.choose_location_frag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.findNavController
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import app.payment.callbacks.LocationResultCallback as OnLocationPickedListener
import location.LocationViewModel
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import app.payment.LayoutIds
import app.payment.PaymentLauncher
import app.payment.ViewIds
import app.payment.util.LocationFetcher

class ChooseLocationFragment : Fragment() {
    lateinit var chooseLocationFragmentView: View
    private val viewModel by viewModels<LocationViewModel>()

    /**
     * Stays null until getMapAsync delivers the map.
     */
    var googleMap: GoogleMap? = null
    private var marker: Marker? = null

    lateinit var locationUtils: LocationFetcher

    private fun setupViews() {

        // A picked location is shown on the map before moving on to the next screen
        locationUtils = LocationFetcher(
            requireActivity(),
            object : OnLocationPickedListener {
                override fun onLocationResult(latLng: LatLng) {
                    updateMapLocation(latLng)
                    chooseLocationFragmentView.findNavController().navigate(ViewIds.actionLocationSelected)
                }
            })

        // Bound to viewLifecycleOwner, so the callback is removed when this fragment's view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    PaymentLauncher.instance.run {
                        callback?.logEvent("Cancelled")
                        reset()
                    }
                    requireActivity().finish()
                }
            })

        chooseLocationFragmentView.findViewById<TextView>(ViewIds.tvCancel).setOnClickListener {
            PaymentLauncher.instance.run {
                callback?.logEvent("Cancelled")
                reset()
            }
            requireActivity().finish()
        }
    }

    private fun setupMap() {
        val mapFragment = this.childFragmentManager.findFragmentById(ViewIds.mapFragment) as SupportMapFragment

        // Location fetching starts only once the map is ready, so the first result always has a
        // map to draw on.
        mapFragment.getMapAsync {
            this.googleMap = it
            locationUtils.start()
        }
    }

    /**
     * Before the map is ready googleMap is null, so these calls do nothing and marker stays null.
     */
    private fun updateMapLocation(latLng: LatLng) {
        // Drops the previous marker so only the latest pick is shown.
        marker?.remove()
        googleMap?.animateCamera(CameraUpdateFactory.newLatLng(latLng))
        // Right after the animation starts, this jumps the camera to the point at zoom level 16.
        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
        marker = googleMap?.addMarker(MarkerOptions().position(latLng))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        chooseLocationFragmentView = inflater.inflate(LayoutIds.fragment_choose_location, container, false)
        return chooseLocationFragmentView
    }
    /**
     * Permission results go to the fetcher, which handles the prompt it raised.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) =
        locationUtils.onPermissionResult(requestCode, permissions, grantResults)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setupMap()
    }
}
