package app.payment3

import android.util.Log
import app.api.NoInternetException
import app.fragment.BaseViewModel
import app.model.ActionResponse
import app.model.ApiResponse
import app.model.BaseResponse
import app.model.CustomerStatusResponse
import app.model.ForsaCreateTrxRequest
import app.model.ForsaCreateTrxResponse
import app.model.InstallmentOption
import app.model.InstallmentPlansRequest
import app.model.InstallmentPlansResponse
import app.model.OrderResponse
import app.model.PaymentDetails
import app.model.PaymentRequest
import app.model.ValidateOtpRequest
import app.model.ValidateOtpResponse
import app.model.ValuPlansRequest
import app.model.ValuPlansResponse
import app.model.VerifyCustomerRequest
import app.model.VerifyCustomerResponse
import app.model.VoucherListResponse
import app.payment.PaymentLauncher
import app.payment.util.ApiConfig
import app.payment.util.PlanLiveData
import app.payment.util.Resource
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * One LiveData per request type. Each public call posts loading, then one success or error on its
 * own state. Errors use 113 for NoInternetException and 112 for any other failure, including
 * exceptions thrown while the result is being built.
 */
class PaymentViewModel : BaseViewModel() {
    /**
     * Each subscription started by a state-posting method is handed to dd.a_2.a together with this
     * container. The streams returned by updateCardHold and fetchCardPaymentOptions are never
     * added to it.
     */
    private var disposables = oc.a_2()
    val cardPaymentState = PlanLiveData<Resource<ActionResponse>>()
    val payRefNoState = PlanLiveData<Resource<OrderResponse>>()
    val primaryTransactionState = PlanLiveData<Resource<PaymentDetails>>()
    val secondaryTransactionState = PlanLiveData<Resource<PaymentDetails>>()
    val valuPaymentState = PlanLiveData<Resource<BaseResponse>>()
    val cancelState = PlanLiveData<Resource<Any>>()
    val instalmentsState = PlanLiveData<Resource<ArrayList<InstallmentOption>>>()
    val initPaymentState = PlanLiveData<Resource<String>>()
    val customerStatusState = PlanLiveData<Resource<CustomerStatusResponse>>()
    val valuPlansState = PlanLiveData<Resource<ValuPlansResponse>>()
    val verifyCustomerState = PlanLiveData<Resource<VerifyCustomerResponse>>()
    val validateValuState = PlanLiveData<Resource<ValidateOtpResponse>>()
    private val savedCardsState = androidx.lifecycle.w_2<Resource<ArrayList<VoucherListResponse>>>()
    private val flavorName = "anonymousFlow"
    val valuTransferState = PlanLiveData<Resource<OrderResponse>>()
    private val paymentResultState = PlanLiveData<Resource<OrderResponse>>()
    val soholaInstaState = PlanLiveData<Resource<InstallmentPlansResponse>>()
    val listState = PlanLiveData<Resource<ArrayList<Any>>>()
    val bankState = PlanLiveData<Resource<Any>>()
    val orderState = PlanLiveData<Resource<Any>>()
    val refundState = PlanLiveData<Resource<Any>>()

    val reversalState = PlanLiveData<Resource<Any>>()
    val statusState = PlanLiveData<Resource<OrderResponse>>()
    val forsaState = PlanLiveData<Resource<ArrayList<ForsaCreateTrxResponse>>>()


    fun submitCardPayment(request: HashMap<String, Any>) {
        // Loading is posted before the request is built, so observers see it ahead of the result
        // that ends the call.
        cardPaymentState.m(Resource.loading(null))
        dd.a_2.a(disposables, requestCardPayment(request)
            .e(ed.a_2.b())
            .b(nc.a_2.a())
            .c(
                { response ->
                    try {
                        // Any status other than 200 is an error, and the response is attached so
                        // observers can read its details. A null statusCode also differs from 200,
                        // so the !! throws and the catch reports 112 instead.
                        if (response.statusCode != 200) {
                            cardPaymentState.m(Resource.error(response.statusCode!!, "${response.statusDescription}", response))
                        } else {
                            cardPaymentState.m(Resource.success(response.statusCode ?: 0, response))
                        }
                    } catch (ex: Exception) {
                        // Exceptions from building the Resource land here and carry no response
                        // data.
                        cardPaymentState.m(Resource.error(112, "${ex.message}", null))
                    }
                },
                { e ->
                    if (e is NoInternetException) {
                        cardPaymentState.m(Resource.error(113, "Check internet", null))
                    } else
                        cardPaymentState.m(Resource.error(112, "${e.message}", null))
                })
        )
    }

    fun requestPayRefNo(request: HashMap<String, Any>) {
        payRefNoState.m(Resource.loading(null))
        // The request map is logged before sending, and logged again in the error handler so a
        // failed call can be matched to its input.
        Log.d("RequestMap", ua.f_2().c().b().s(request))
        dd.a_2.a(disposables, apiHelper.createPayRefNo(request)
            .f()
            .l(500, TimeUnit.SECONDS)
            .k(ed.a_2.b())
            .d(nc.a_2.a())
            .h(
                { response ->
                    Log.d("responseMap", ua.f_2().c().b().s(response))
                    try {
                        // Same rule as the card payment: only 200 is success, and a null
                        // statusCode ends up as 112 through the !!.
                        if (response.statusCode != 200) {
                            payRefNoState.m(Resource.error(response.statusCode!!, "${response.statusDescription}", response))
                        } else {
                            payRefNoState.m(Resource.success(response.statusCode ?: 0, response))
                        }
                    } catch (ex: Exception) {
                        payRefNoState.m(Resource.error(112, "${ex.message}", null))
                    }
                },
                { e ->
                    Log.d("RequestMap", ua.f_2().c().b().s(request))
                    if (e is NoInternetException) {
                        payRefNoState.m(Resource.error(113, "Check internet", null))
                    } else
                        payRefNoState.m(Resource.error(112, "${e.message}", null))
                })
        )
    }

    fun loadInstalments(amount: String?) {
        instalmentsState.m(Resource.loading(null))
        // The amount is form-encoded before it is passed on, e.g. "1,000.50" becomes "1%2C000.50".
        // A null amount makes URLEncoder.encode throw here, before any handler is attached, so no
        // error is posted and the state stays at loading.
        dd.a_2.a(disposables, requestInstalments(URLEncoder.encode(amount, "utf-8"))
            .e(ed.a_2.b())
            .b(nc.a_2.a())
            .c(
                { response ->
                    try {
                        // No status check is made: any list that arrives, including an empty one,
                        // is posted as success with 200.
                        instalmentsState.m(Resource.success(200, response))
                    } catch (ex: Exception) {
                        instalmentsState.m(Resource.error(112, "${ex.message}", null))
                    }
                },
                { e ->
                    if (e is NoInternetException) {
                        instalmentsState.m(Resource.error(113, "Check internet", null))
                    } else
                        instalmentsState.m(Resource.error(112, "${e.message}", null))
                })
        )
    }

    fun submitPrimaryTransaction(request: HashMap<String, Any>) {
        primaryTransactionState.m(Resource.loading(null))

        // The token comes from the launch customer model. If launchModel, launchCustomerModel or
        // defaultNote is null, the template renders the text "Bearer null".
        val request2 = "Bearer ${PaymentLauncher.launchModel?.launchCustomerModel?.defaultNote}"


        // The registered flow authenticates the call with a bearer token
        dd.a_2.a(disposables,
            if (flavorName == ApiConfig.registeredFlow) {
                apiHelper.transactionWithToken(request, request2)
            } else {
                apiHelper.transaction(request)
            }
                .e(ed.a_2.b())
                .b(nc.a_2.a())
                .c(
                    { response ->
                        try {
                            if (response.statusCode != 200) {
                                // Unlike the other calls, the description is forced with !!. A
                                // non-200 response without a statusDescription therefore throws
                                // and is posted as 112, not as an error carrying the response.
                                primaryTransactionState.m(
                                    Resource.error(
                                        response.statusCode!!,
                                        response.statusDescription!!.toString(),
                                        response
                                    )
                                )
                            } else {
                                primaryTransactionState.m(Resource.success(response.statusCode ?: 0, response))
                            }
                        } catch (ex: Exception) {
                            primaryTransactionState.m(Resource.error(112, "${ex.message}", null))
                        }
                    },
                    { e ->
                        if (e is NoInternetException) {
                            primaryTransactionState.m(Resource.error(113, "Check internet", null))
                        } else
                            primaryTransactionState.m(Resource.error(112, "${e.message}", null))
                    })
        )
    }


    fun submitSecondaryTransaction(request: HashMap<String, Any>) {
        secondaryTransactionState.m(Resource.loading(null))

        // Built the same way as in submitPrimaryTransaction: a missing defaultNote yields "Bearer
        // null".
        val request2 = "Bearer ${PaymentLauncher.launchModel?.launchCustomerModel?.defaultNote}"


        dd.a_2.a(disposables,
            if (flavorName == ApiConfig.registeredFlow) {
                apiHelper.transactionWithToken(request, request2)

            } else {
                apiHelper.transaction(request)
            }
                .e(ed.a_2.b())
                .b(nc.a_2.a())
                .c(
                    { response ->
                        try {
                            if (response.statusCode != 200) {
                                // Here the description goes through a template, so a null one
                                // becomes the text "null" rather than throwing.
                                secondaryTransactionState.m(Resource.error(response.statusCode!!, "${response.statusDescription}", response))
                            } else {
                                secondaryTransactionState.m(Resource.success(response.statusCode ?: 0, response))
                            }
                        } catch (ex: Exception) {
                            secondaryTransactionState.m(Resource.error(112, "${ex.message}", null))
                        }
                    },
                    { e ->
                        if (e is NoInternetException) {
                            secondaryTransactionState.m(Resource.error(113, "Check internet", null))
                        } else
                            secondaryTransactionState.m(Resource.error(112, "${e.message}", null))
                    })
        )
    }

    fun makeValuPayment(request: HashMap<String, Any>) {
        valuPaymentState.m(Resource.loading(null))
        dd.a_2.a(disposables, apiHelper.makeValuPayment(request)
            .e(ed.a_2.b())
            .b(nc.a_2.a())
            .c(
                { response ->
                    try {
                        // Only 200 is success. The statusCode ?: 0 in the success branch is always
                        // 200 there.
                        if (response.statusCode != 200) {
                            valuPaymentState.m(Resource.error(response.statusCode!!, "${response.statusDescription}", response))
                        } else {
                            valuPaymentState.m(Resource.success(response.statusCode
                                    ?: 0, response))
                        }
                    } catch (ex: Exception) {
                        valuPaymentState.m(Resource.error(112, "${ex.message}", null))
                    }
                },
                { e ->
                    if (e is NoInternetException) {
                        valuPaymentState.m(Resource.error(113, "Check internet", null))
                    } else
                        valuPaymentState.m(Resource.error(112, "${e.message}", null))
                })
        )
    }

    fun initPayment(request: HashMap<String, Any>) {
        initPaymentState.m(Resource.loading(null))
        // The request map is logged before sending and logged again if the call fails.
        Log.d("RequestMap", ua.f_2().c().b().s(request))
        dd.a_2.a(disposables, apiHelper.initPayment(request)
            .e(ed.a_2.b())
            .b(nc.a_2.a())
            .c(
                { response ->
                    Log.d("responseMap", ua.f_2().c().b().s(response))
                    try {
                        if (response is String)
                            initPaymentState.m(Resource.success(200, "$response"))
                    } catch (ex: Exception) {
                        initPaymentState.m(Resource.error(112, "${ex.message}", null))
                    }
                },
                { e ->
                    Log.d("RequestMap", ua.f_2().c().b().s(request))
                    if (e is NoInternetException) {
                        initPaymentState.m(Resource.error(113, "Check internet", null))
                    } else
                        initPaymentState.m(Resource.error(112, "${e.message}", null))
                })
        )
    }

    fun payValu(request: PaymentRequest) {
        valuTransferState.m(Resource.loading(null))
        dd.a_2.a(disposables, apiHelper.payValu(request)
            .e(ed.a_2.b())
            .b(nc.a_2.a())
            .c(
                { response ->
                    try {
                        // A success is always posted with the literal code 200.
                        if (response.statusCode != 200) {
                            valuTransferState.m(Resource.error(response.statusCode!!, "${response.statusDescription}", response))
                        } else {
                            valuTransferState.m(Resource.success(200, response))
                        }
                    } catch (ex: Exception) {
                        valuTransferState.m(Resource.error(112, "${ex.message}", null))
                    }
                },
                { e ->
                    if (e is NoInternetException) {
                        valuTransferState.m(Resource.error(113, "Check internet", null))
                    } else
                        valuTransferState.m(Resource.error(112, "${e.message}", null))
                })
        )
    }

    fun updateCardHold(request: HashMap<String, String>): lc.i_2<ApiResponse> {
        // Missing launch data falls back to an empty string for both values rather than null.
        val customerId: String = PaymentLauncher.launchModel?.launchCustomerModel?.customerProfileId ?: ""
        val authToken: String = PaymentLauncher.launchModel?.launchMerchantModel?.header ?: ""
        // The stream is returned rather than registered with disposables, so the caller subscribes
        // to it and owns its lifetime. No state is posted.
        return apiHelper
                .updateCardHold(request, customerId, authToken)
                .e(ed.a_2.b())
                .b(nc.a_2.a())
    }

    fun validateValu(request: ValidateOtpRequest) {
        validateValuState.m(Resource.loading(null))
        dd.a_2.a(disposables, apiHelper.validateValuOtp(request)
            .e(ed.a_2.b())
            .b(nc.a_2.a())
            .c(
                { response ->
                    try {
                        // Success depends on responseCode being "0", not on the HTTP statusCode.
                        if (response.responseCode == "0")
                            validateValuState.m(Resource.success(200, response))
                        else
                            validateValuState.m(Resource.error(response.statusCode
                                    ?: 200, "${response.responseDesc}", response))
                    } catch (ex: Exception) {
                        validateValuState.m(Resource.error(112, "${ex.message}", null))
                    }
                },
                { e ->
                    if (e is NoInternetException) {
                        validateValuState.m(Resource.error(113, "Check internet", null))
                    } else
                        validateValuState.m(Resource.error(112, "${e.message}", null))
                })
        )
    }


    fun verifyValuCustomer(request: VerifyCustomerRequest) {
        verifyCustomerState.m(Resource.loading(null))
        dd.a_2.a(disposables, apiHelper.verifyValuCustomer(request)
                .e(ed.a_2.b())
                .b(nc.a_2.a())
                .c(
                        { response ->
                            try {
                                // Same rule as validateValu: responseCode "0" is success, and an
                                // error without a statusCode carries 200.
                                if (response.responseCode == "0")
                                    verifyCustomerState.m(Resource.success(200, response))
                                else
                                    verifyCustomerState.m(Resource.error(response.statusCode
                                            ?: 200, "${response.responseDesc}", response))
                            } catch (ex: Exception) {
                                verifyCustomerState.m(Resource.error(112, "${ex.message}", null))
                            }
                        },
                        { e ->
                            if (e is NoInternetException) {
                                verifyCustomerState.m(Resource.error(113, "Check internet", null))
                            } else
                                verifyCustomerState.m(Resource.error(112, "${e.message}", null))
                        })
        )
    }


    /**
     * As with updateCardHold, the caller subscribes and owns the subscription, and no state is
     * posted.
     */
    fun fetchCardPaymentOptions(request: HashMap<String, Any>): lc.i_2<PaymentDetails> {
        return apiHelper
                .fetchCardPaymentOptions(request)
                .e(ed.a_2.b())
                .b(nc.a_2.a())
    }

    fun createForsaTransaction(request: ForsaCreateTrxRequest) {
        forsaState.m(Resource.loading(null))
        dd.a_2.a(disposables, apiHelper.createForsaTrx(request)
            .e(ed.a_2.b())
            .b(nc.a_2.a())
            .c(
                { response ->
                    try {
                        // Only a 200 from response.b() is success, and success posts response.a().
                        // Any other value reads the description from response.d()?.w(), with ""
                        // when it is null.
                        if (response.b() == 200)
                            forsaState.m(Resource.success(response.b(), response.a()))
                        else {
                            // Failed calls carry the error description in the error body
                            val gson = ua.f_2().b()
                            val err = gson.i(response.d()?.w(), InstallmentPlansResponse::class.java)
                            forsaState.m(Resource.error(response.b(), err.description ?: "", response.a()))
                        }

                    } catch (ex: Exception) {
                        // Exceptions thrown while reading the body are posted as 112 without data.
                        forsaState.m(Resource.error(112, "${ex.message}", null))
                    }
                },
                { e ->
                    if (e is NoInternetException) {
                        forsaState.m(Resource.error(113, "Check internet", null))
                    } else
                        forsaState.m(Resource.error(112, "${e.message}", null))
                })
        )
    }

    /**
     * This acts only on the container in disposables. Streams handed out by updateCardHold and
     * fetchCardPaymentOptions are outside it.
     */
    fun clearDisposables() {
        disposables.b()
    }


    /**
     * The phone number is passed to getCustomerStatus as given, with no encoding.
     */
    fun getCustomerStatus(phoneNumber: String) {
        customerStatusState.m(Resource.loading(null))
        dd.a_2.a(disposables, apiHelper.getCustomerStatus(phoneNumber)
                .e(ed.a_2.b())
                .b(nc.a_2.a())
                .c(
                        { response ->
                            try {
                                // Success depends on responseCode "0". An error without a
                                // statusCode carries 200.
                                if (response.responseCode == "0")
                                    customerStatusState.m(Resource.success(200, response))
                                else
                                    customerStatusState.m(Resource.error(response.statusCode
                                            ?: 200, "${response.responseDesc}", response))
                            } catch (ex: Exception) {
                                customerStatusState.m(Resource.error(112, "${ex.message}", null))
                            }
                        },
                        { e ->
                            if (e is NoInternetException) {
                                customerStatusState.m(Resource.error(113, "Check internet", null))
                            } else
                                customerStatusState.m(Resource.error(112, "${e.message}", null))
                        })
        )
    }

    fun getSoholaInstalments(request: InstallmentPlansRequest) {
        soholaInstaState.m(Resource.loading(null))
        dd.a_2.a(disposables, apiHelper.getSoholaInstalments(request)
            .e(ed.a_2.b())
            .b(nc.a_2.a())
            .c(
                { response ->
                    try {
                        // Same split as createForsaTransaction: 200 posts response.a(), and any
                        // other value reads its description from response.d()?.w(), with "" as the
                        // fallback.
                        if (response.b() == 200)
                            soholaInstaState.m(Resource.success(response.b(), response.a()))
                        else {
                            val gson = ua.f_2().b();
                            val err = gson.i(response.d()?.w(), InstallmentPlansResponse::class.java)
                            soholaInstaState.m(Resource.error(response.b(), err.description
                                    ?: "", response.a()))
                        }

                    } catch (ex: Exception) {
                        soholaInstaState.m(Resource.error(112, "${ex.message}", null))
                    }
                },
                { e ->
                    if (e is NoInternetException) {
                        soholaInstaState.m(Resource.error(113, "Check internet", null))
                    } else
                        soholaInstaState.m(Resource.error(112, "${e.message}", null))
                })
        )
    }


    /**
     * Card payments go through this wrapper, so submitCardPayment depends only on its return type.
     */
    private fun requestCardPayment(request: Any): lc.i_2<ActionResponse> {
        return apiHelper.cardPayment(request)
    }

    /**
     * Expects an amount that has already been encoded by loadInstalments.
     */
    private fun requestInstalments(encAmount: String): lc.i_2<ArrayList<InstallmentOption>> {
        return apiHelper.getInstalments(encAmount)
    }

    fun getValuPlans(request: ValuPlansRequest) {
        valuPlansState.m(Resource.loading(null))
        dd.a_2.a(disposables, apiHelper.getValuPlans(request)
            .e(ed.a_2.b())
            .b(nc.a_2.a())
            .c(
                { response ->
                    try {
                        // Success depends on responseCode "0". An error without a statusCode is
                        // posted with 200.
                        if (response.responseCode == "0")
                            valuPlansState.m(Resource.success(200, response))
                        else
                            valuPlansState.m(Resource.error(response.statusCode
                                    ?: 200, "${response.responseDesc}", response))
                    } catch (ex: Exception) {
                        valuPlansState.m(Resource.error(112, "${ex.message}", null))
                    }
                },
                { e ->
                    if (e is NoInternetException) {
                        valuPlansState.m(Resource.error(113, "Check internet", null))
                    } else
                        valuPlansState.m(Resource.error(112, "${e.message}", null))
                })
        )
    }
}
