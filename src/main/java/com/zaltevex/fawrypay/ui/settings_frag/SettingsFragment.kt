/*
 * Hosts the settings screen. It inflates a data-bound layout wired to SettingsViewModel, and once
 * the view exists it routes Back to one navigation action and moves to another when the view
 * model's result reports success. Both hookups are tied to the view's lifecycle owner, so they end
 * with the view and are registered again on each new view.
 */
package com.zaltevex.fawrypay.ui.settings_frag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.findNavController
import bindings.SettingsBinding
import app.payment.LayoutIds
import app.payment.ViewIds
import app.payment.util.LoadState
import viewmodel.SettingsViewModel

class SettingsFragment :Fragment() {


    lateinit var binding: SettingsBinding
    val viewModel: SettingsViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, LayoutIds.fragment_settings, container, false)
        // Lets the layout's bindings observe LiveData from the view model, scoped to this
        // fragment.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        registerBackCallback()
        observeResult()
    }

    private fun registerBackCallback() {
        val callback = object :OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                binding.root.findNavController()
                    .navigate(ViewIds.actionSettingsBack)
            }
        }
        // The enabled callback replaces the default back handling while this view lives, so Back
        // always goes through the settings-back action.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    private fun observeResult() {
        // Loading and failure statuses are ignored; only SUCCESS triggers navigation.
        viewModel.result.observe(viewLifecycleOwner) {
            if (it.status == LoadState.SUCCESS) {
                binding.root.findNavController()
                    .navigate(ViewIds.actionSettingsDone)
            }
        }
    }
}
