/*
 * Hosts the payment flow's navigation graph and picks its start graph from the screen held by
 * PaymentLauncher.instance. For ADDRESS_SHIPPING with no default note, it first loads merchant
 * account info and sets the graph only after that load succeeds. With a note, it switches to
 * SELECT_ADDRESS. A network monitor shows an indefinite snackbar while offline, back presses are
 * swallowed once a graph is set, and permission results go on to the visible screen.
 */
package com.zaltevex.fawrypay.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import app.payment.callbacks.NetworkStateCallback as ConnectivityListener
import com.google.android.material.snackbar.Snackbar
import app.di.ServiceLocator
import app.merchant.MerchantInfoViewModel
import app.model.AccountInfo
import app.payment.LayoutIds
import app.payment.PaymentLauncher
import app.payment.PaymentLauncher.PaymentScreen
import app.payment.StringIds
import app.payment.ViewIds
import app.payment.util.AppContext
import app.payment.util.LaunchModeMapper
import app.payment.util.LoadState
import app.payment.util.NetworkMonitor
import app.payment.util.PaymentUtils
import app.payment.util.Resource

internal class BaseActivity : AppCompatActivity() {

    /**
     * Made by createSnackbar before the monitor starts. LENGTH_INDEFINITE keeps it up from
     * onNetworkLost until onNetworkAvailable dismisses it.
     */
    lateinit var snackbar: Snackbar
    /**
     * Taken from ServiceLocator when the activity object is built, before onCreate runs.
     */
    val merchantRepository: MerchantInfoViewModel = ServiceLocator.merchantInfoViewModel()

    private fun createSnackbar() {
        try {
            snackbar = Snackbar.make(
                findViewById(android.R.id.content),
                getString(StringIds.no_internet_connection), Snackbar.LENGTH_INDEFINITE
            )
        } catch (e: Exception) {
        }
    }

    private fun observeConnectivity() {
        // Must come first, because both listener callbacks below use snackbar.
        createSnackbar()
        NetworkMonitor.start(this, object : ConnectivityListener {
            override fun onNetworkLost() {
                snackbar.show()
            }

            override fun onNetworkAvailable() {
                snackbar.dismiss()
            }
        })
    }

    private fun registerBackCallback() {
        // The callback is enabled and its handler does nothing, so a system back press is consumed
        // instead of closing the activity.
        onBackPressedDispatcher.addCallback(
            BackPressCallback(true)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppContext.applyContext(this)
        setContentView(LayoutIds.activity_base)

        observeConnectivity()

        val paymentLauncher = PaymentLauncher.instance

        if (paymentLauncher.screen == PaymentScreen.ADDRESS_SHIPPING) {
            val shippingCustomerModel = paymentLauncher.launchModel?.launchCustomerModel
            // The safe calls make a null launchModel, a null customer model and a blank note all
            // count as blank, so each of these loads merchants first.
            if (shippingCustomerModel?.defaultNote.isNullOrBlank()) {
                merchantRepository.loadMerchants()
                // LiveData delivers each load state here. SUCCESS and ERROR remove every observer
                // this activity owns, so only the first finished result acts.
                merchantRepository.result.observe(this,
                    object : Observer<Resource<AccountInfo>> {
                        override fun onChanged(value: Resource<AccountInfo>?) {
                            val res = value!!
                            when (res.status) {
                                LoadState.SUCCESS -> {
                                    PaymentUtils.instance.reset()
                                    val accountInfo = res.data!!

                                    // Unless shippingStatus is "Mandatory", the flow starts at
                                    // PAYMENT instead of ADDRESS_SHIPPING.
                                    if (!accountInfo.shippingStatus.equals("Mandatory")) {
                                        PaymentLauncher.instance.screen = PaymentScreen.PAYMENT
                                    }
                                    // The graph is chosen from the screen, which may have just
                                    // been switched to PAYMENT above.
                                    supportFragmentManager
                                        .findFragmentById(ViewIds.nav_host_fragment)!!
                                        .findNavController()
                                        .setGraph(
                                            supportFragmentManager.findFragmentById(
                                                ViewIds.nav_host_fragment
                                            )!!.findNavController().navInflater.inflate(
                                                LaunchModeMapper.getTitleResId(
                                                    PaymentLauncher.instance.screen!!
                                                )
                                            )
                                        )

                                    registerBackCallback()

                                    merchantRepository.result.removeObservers(this@BaseActivity)
                                }

                                // On failure the caller gets the message and both singletons
                                // reset. No graph is set and no back callback is registered.
                                LoadState.ERROR -> {
                                    merchantRepository.result.removeObservers(this@BaseActivity)
                                    val instance = PaymentLauncher.instance
                                    instance.callback?.onError(res.message!!)
                                    instance.reset()
                                    PaymentUtils.instance.reset()
                                }

                                // PaymentUtils.init runs while loading, and the SUCCESS and ERROR
                                // branches reset it.
                                LoadState.LOADING -> PaymentUtils.instance.init(this@BaseActivity)
                                else -> {}
                            }
                        }
                    })
                // Skips the immediate graph setup below, because here the graph is set later from
                // the observer.
                return
            }

            // A default note is present, so the flow opens on address selection.
            PaymentLauncher.instance.screen = PaymentScreen.SELECT_ADDRESS

        }
        // Other screens and the note case set their graph at once. LaunchModeMapper.getTitleResId
        // turns the screen into the resource id that is inflated as the graph.
        supportFragmentManager
            .findFragmentById(ViewIds.nav_host_fragment)!!
            .findNavController()
            .setGraph(
                supportFragmentManager.findFragmentById(ViewIds.nav_host_fragment)!!
                    .findNavController().navInflater.inflate(
                        LaunchModeMapper.getTitleResId(
                            paymentLauncher.screen!!
                        )
                    )
            )

        registerBackCallback()
    }

    /** A screen's helper that asks through the activity (LocationFetcher) hears the answer through its screen. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded to the nav host's primary navigation fragment. If the host or that fragment is
        // missing, the safe calls drop the result.
        supportFragmentManager.findFragmentById(ViewIds.nav_host_fragment)?.childFragmentManager?.primaryNavigationFragment
            ?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
