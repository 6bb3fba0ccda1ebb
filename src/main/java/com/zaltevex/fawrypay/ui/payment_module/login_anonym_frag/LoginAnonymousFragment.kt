/*
 * Collects a mobile number and an email from a customer who has not logged in and checks them when
 * continue is tapped. If the checks pass, it stores them in PaymentLauncher's shared launch model
 * and navigates on through the continue action. Each failed check shows a toast and ends the click
 * without touching the model. Pressing back cancels the flow instead: the merchant callback gets a
 * failure, the launcher state is cleared and the host activity finishes.
 */
package com.zaltevex.fawrypay.ui.payment_module.login_anonym_frag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import app.fragment.ContainerFragment
import app.login.LoginAnonymousFragmentDirections
import app.model.LaunchCustomerModel
import app.payment.LayoutIds
import app.payment.PaymentLauncher
import app.payment.StringIds
import app.payment.ViewIds
import app.payment.util.PaymentUtils
import app.payment.util.ToastHelper

class LoginAnonymousFragment : ContainerFragment() {
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return inflater.inflate(LayoutIds.fragment_login_anonymous, container, false)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setupBackPressHandler()

		view.findViewById<TextView>(ViewIds.continueBtn).setOnClickListener {
			if (view.findViewById<EditText>(ViewIds.mobileEt).text.isNullOrEmpty() &&
				view.findViewById<EditText>(ViewIds.mobileEt).text.isNotBlank()
			) {
				val toastMessage = requireContext().getString(StringIds.error_phone_number)
				ToastHelper.show(requireContext(), toastMessage)
				return@setOnClickListener
			}
			if (view.findViewById<EditText>(ViewIds.emailEt).text.isNullOrEmpty() &&
				view.findViewById<EditText>(ViewIds.emailEt).text.isNotBlank()
			) {
				val toastMessage = getString(StringIds.error_email)
				ToastHelper.show(requireContext(), (toastMessage))
				return@setOnClickListener
			}

			val mobile = view.findViewById<EditText>(ViewIds.mobileEt)
			// Only the length is checked here. Exactly 11 characters passes, while 10 or 12
			// characters, spaces included, are rejected.
			if (mobile.text.length != 11) {
				val toastMessage = getString(StringIds.error_phone_length)
				ToastHelper.show(requireContext(), (toastMessage))
				return@setOnClickListener
			}

			val email = view.findViewById<EditText>(ViewIds.emailEt)
			// The email check comes after the length check, so a bad number and a bad email
			// together report only the number.
			if (!PaymentUtils.isValidEmail((email).text.toString())) {
				val toastMessage = getString(StringIds.error_invalid_email)
				ToastHelper.show(requireContext(), (toastMessage))
				return@setOnClickListener
			}

			// If launchModel is null, the safe call skips this assignment, and the navigation
			// below runs either way.
			PaymentLauncher.launchModel?.launchCustomerModel = (
				LaunchCustomerModel(
					"",
					view.findViewById<EditText>(ViewIds.mobileEt).text.toString(),
					customerEmail = email.text.toString()
				)
			)
			findNavController().navigate(LoginAnonymousFragmentDirections.actionContinue())

		}
	}

	private fun setupBackPressHandler() {
		// The callback is enabled from creation and tied to viewLifecycleOwner. It overrides the
		// default back behaviour while this view exists and is removed when the view is destroyed.
		val callback = object : OnBackPressedCallback(true) {
			override fun handleOnBackPressed() {
				// Notify the merchant
				PaymentLauncher.callback?.onFailure("Cancelled")
				// The callback is read before reset runs, so the cancellation goes to the callback
				// that was set when back was pressed.
				PaymentLauncher.reset()   // clear the launcher state
				requireActivity().finish()   // finishing the hosting Activity
			}
		}

		// register this callback with the activity back-pressed dispatcher
		requireActivity().onBackPressedDispatcher.addCallback(
			viewLifecycleOwner,
			callback
		)
	}


}
