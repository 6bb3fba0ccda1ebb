/*
 * Sends the payment screen's network requests through apiHelper and turns each outcome into a
 * Resource posted on a matching PlanLiveData. Most public methods follow one path: they post
 * loading, run the call on the io scheduler, observe on the main thread, then post success or
 * error. Code 113 is posted for NoInternetException, and 112 for any other throwable or for an
 * exception raised while building the result. Success is judged by statusCode 200, responseCode
 * "0", or code() 200, depending on the method. Subscriptions go into one shared container that
 * clearDisposables empties.
 */
package app.payment3

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Single
import androidx.lifecycle.MutableLiveData
import com.google.gson.GsonBuilder
import app.disposable.addTo
import android.util.Log
import app.api.NoInternetException
import app.fragment.BaseViewModel
import app.model.ActionResponse
import app.model.ApiResponse
import app.model.BaseResponse
import app.model.GetCustomerStatus as CustomerStatusResponse
import app.model.ForsaCreateTrxRequest
import app.model.ForsaCreateTrxResponse
import app.model.InstallmentOption
import app.model.SoholaInstallmentPlansRequest as InstallmentPlansRequest
import app.model.SoholaInstallmentPlansResponse as InstallmentPlansResponse
import app.model.OrderResponse
import app.model.PaymentDetails
import app.model.PaymentRequest
import app.model.ValidateOTPRequest as ValidateOtpRequest
import app.model.ValidateOTPResponse as ValidateOtpResponse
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

class PaymentViewModel : BaseViewModel() {
    /**
     * Each subscription started by a state-posting method is added with addTo to this
     * container. The streams returned by updateCardHolderName and fetchCardPaymentOptions are never
     * added to it.
     */
    private var disposables = CompositeDisposable()
    /**
     * Each state that a method below posts to gets Resource.loading first, then at most one
     * success or error from that call. Calling the same method again starts a second call on the
     * same state without disposing the first, so both calls can post to it.
     */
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
    private val savedCardsState = MutableLiveData<Resource<ArrayList<VoucherListResponse>>>()
    /**
     * This fixed value is compared with ApiConfig.registeredFlow in both transaction methods. The
     * endpoint they choose therefore depends only on what ApiConfig.registeredFlow holds.
     */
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


    /**
     * Goes through requestCardPayment to apiHelper.cardPayment and passes the map on unchanged.
     * The result lands in cardPaymentState.
     */
    fun submitCardPayment(request: HashMap<String, Any?>) {
        cardPaymentState.postValue(Resource.loading(null))
        disposables.addTo(requestCardPayment(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    try {
                        // A null statusCode also fails this test. The !! on the next line then
                        // throws, and the catch posts 112 with that exception's message.
                        if (response.statusCode != 200) {
                            // The error keeps the whole response as its data, so observers can
                            // read more than the description. A null statusDescription is rendered
                            // by the template as the text null.
                            cardPaymentState.postValue(Resource.error(response.statusCode!!, "${response.statusDescription}", response))
                        } else {
                            cardPaymentState.postValue(Resource.success(response.statusCode ?: 0, response))
                        }
                    } catch (ex: Exception) {
                        // This catch only covers exceptions thrown inside this lambda. Failures of
                        // the call itself arrive in the second lambda.
                        cardPaymentState.postValue(Resource.error(112, "${ex.message}", null))
                    }
                },
                { e ->
                    if (e is NoInternetException) {
                        cardPaymentState.postValue(Resource.error(113, "Check internet", null))
                    } else
                        cardPaymentState.postValue(Resource.error(112, "${e.message}", null))
                })
        )
    }

    fun requestPayRefNo(request: HashMap<String, Any?>) {
        payRefNoState.postValue(Resource.loading(null))
        // Pretty-prints the request map as JSON to the debug log under the tag RequestMap. The
        // error lambda logs the same map again, so a failed call's input appears next to its
        // failure.
        Log.d("RequestMap", GsonBuilder().setPrettyPrinting().create().toJson(request))
        // If no reply arrives within 500 seconds, the stream fails with a TimeoutException. The
        // error lambda posts it as 112 with that exception's message.
        disposables.addTo(apiHelper.createPayRefNo(request)
            .timeout(500, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    Log.d("responseMap", GsonBuilder().setPrettyPrinting().create().toJson(response))
                    // Same statusCode rule as submitCardPayment. A failed response is kept as the
                    // error data, and a null statusCode ends in the catch as 112.
                    try {
                        if (response.statusCode != 200) {
                            payRefNoState.postValue(Resource.error(response.statusCode!!, "${response.statusDescription}", response))
                        } else {
                            payRefNoState.postValue(Resource.success(response.statusCode ?: 0, response))
                        }
                    } catch (ex: Exception) {
                        payRefNoState.postValue(Resource.error(112, "${ex.message}", null))
                    }
                },
                { e ->
                    Log.d("RequestMap", GsonBuilder().setPrettyPrinting().create().toJson(request))
                    if (e is NoInternetException) {
                        payRefNoState.postValue(Resource.error(113, "Check internet", null))
                    } else
                        payRefNoState.postValue(Resource.error(112, "${e.message}", null))
                })
        )
    }

    fun loadInstalments(amount: String?) {
        instalmentsState.postValue(Resource.loading(null))
        // The amount is form-encoded before the call, so "1 500" becomes "1+500". A null amount
        // makes encode throw here, after loading was posted and before any subscription exists, so
        // no error Resource follows.
        disposables.addTo(requestInstalments(URLEncoder.encode(amount, "utf-8"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    try {
                        // The reply is a bare list with no status field. Any list delivered,
                        // including an empty one, is therefore posted as success with a fixed code
                        // of 200.
                        instalmentsState.postValue(Resource.success(200, response))
                    } catch (ex: Exception) {
                        instalmentsState.postValue(Resource.error(112, "${ex.message}", null))
                    }
                },
                { e ->
                    if (e is NoInternetException) {
                        instalmentsState.postValue(Resource.error(113, "Check internet", null))
                    } else
                        instalmentsState.postValue(Resource.error(112, "${e.message}", null))
                })
        )
    }

    fun submitPrimaryTransaction(request: HashMap<String, Any?>) {
        primaryTransactionState.postValue(Resource.loading(null))

        // The header text is built before the branch, whichever endpoint is chosen. If
        // launchModel, launchCustomerModel or defaultNote is null, the template yields the text
        // Bearer null.
        val request2 = "Bearer ${PaymentLauncher.launchModel?.launchCustomerModel?.defaultNote}"


        // The registered flow authenticates the call with a bearer token
        disposables.addTo(
            if (flavorName == ApiConfig.registeredFlow) {
                // Sends the same request map as the other branch, with request2 as the second
                // argument.
                apiHelper.transactionWithToken(request, request2)
            } else {
                apiHelper.transaction(request)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        try {
                            // Unlike the sibling handlers, the description below goes through !!.
                            // A failed response with no statusDescription therefore throws, and
                            // the catch posts 112 without the response.
                            if (response.statusCode != 200) {
                                primaryTransactionState.postValue(
                                    Resource.error(
                                        response.statusCode!!,
                                        response.statusDescription!!.toString(),
                                        response
                                    )
                                )
                            } else {
                                primaryTransactionState.postValue(Resource.success(response.statusCode ?: 0, response))
                            }
                        } catch (ex: Exception) {
                            primaryTransactionState.postValue(Resource.error(112, "${ex.message}", null))
                        }
                    },
                    { e ->
                        if (e is NoInternetException) {
                            primaryTransactionState.postValue(Resource.error(113, "Check internet", null))
                        } else
                            primaryTransactionState.postValue(Resource.error(112, "${e.message}", null))
                    })
        )
    }


    /**
     * Makes the same endpoint choice and bearer text as submitPrimaryTransaction but posts to
     * secondaryTransactionState. Here the description uses a template, so a null one becomes the
     * text null instead of throwing.
     */
    fun submitSecondaryTransaction(request: HashMap<String, Any?>) {
        secondaryTransactionState.postValue(Resource.loading(null))

        val request2 = "Bearer ${PaymentLauncher.launchModel?.launchCustomerModel?.defaultNote}"


        disposables.addTo(
            if (flavorName == ApiConfig.registeredFlow) {
                apiHelper.transactionWithToken(request, request2)

            } else {
                apiHelper.transaction(request)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        try {
                            // A failure keeps the response as its data. A null statusCode fails
                            // the test, throws at the !!, and is posted by the catch as 112.
                            if (response.statusCode != 200) {
                                secondaryTransactionState.postValue(Resource.error(response.statusCode!!, "${response.statusDescription}", response))
                            } else {
                                secondaryTransactionState.postValue(Resource.success(response.statusCode ?: 0, response))
                            }
                        } catch (ex: Exception) {
                            secondaryTransactionState.postValue(Resource.error(112, "${ex.message}", null))
                        }
                    },
                    { e ->
                        if (e is NoInternetException) {
                            secondaryTransactionState.postValue(Resource.error(113, "Check internet", null))
                        } else
                            secondaryTransactionState.postValue(Resource.error(112, "${e.message}", null))
                    })
        )
    }

    /**
     * Posts to valuPaymentState using the same statusCode 200 rule and the same 112 and 113 codes
     * as submitCardPayment.
     */
    fun makeValuPayment(request: HashMap<String, Any?>) {
        valuPaymentState.postValue(Resource.loading(null))
        disposables.addTo(apiHelper.makeValuPayment(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    try {
                        if (response.statusCode != 200) {
                            valuPaymentState.postValue(Resource.error(response.statusCode!!, "${response.statusDescription}", response))
                        } else {
                            valuPaymentState.postValue(Resource.success(response.statusCode
                                    ?: 0, response))
                        }
                    } catch (ex: Exception) {
                        valuPaymentState.postValue(Resource.error(112, "${ex.message}", null))
                    }
                },
                { e ->
                    if (e is NoInternetException) {
                        valuPaymentState.postValue(Resource.error(113, "Check internet", null))
                    } else
                        valuPaymentState.postValue(Resource.error(112, "${e.message}", null))
                })
        )
    }

    fun initPayment(request: HashMap<String, Any?>) {
        initPaymentState.postValue(Resource.loading(null))
        // Logs the request map under RequestMap before the call. The error lambda logs it once
        // more.
        Log.d("RequestMap", GsonBuilder().setPrettyPrinting().create().toJson(request))
        disposables.addTo(apiHelper.initPayment(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    Log.d("responseMap", GsonBuilder().setPrettyPrinting().create().toJson(response))
                    try {
                        // Only a String response is posted, wrapped as success 200. Any other type
                        // posts nothing, so the state keeps the loading value set at the start.
                        if (response is String)
                            initPaymentState.postValue(Resource.success(200, "$response"))
                    } catch (ex: Exception) {
                        initPaymentState.postValue(Resource.error(112, "${ex.message}", null))
                    }
                },
                { e ->
                    Log.d("RequestMap", GsonBuilder().setPrettyPrinting().create().toJson(request))
                    if (e is NoInternetException) {
                        initPaymentState.postValue(Resource.error(113, "Check internet", null))
                    } else
                        initPaymentState.postValue(Resource.error(112, "${e.message}", null))
                })
        )
    }

    /**
     * Takes a typed PaymentRequest rather than a map. It posts to valuTransferState with the
     * statusCode 200 rule.
     */
    fun payValu(request: PaymentRequest) {
        valuTransferState.postValue(Resource.loading(null))
        disposables.addTo(apiHelper.payValu(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    try {
                        if (response.statusCode != 200) {
                            valuTransferState.postValue(Resource.error(response.statusCode!!, "${response.statusDescription}", response))
                        } else {
                            // Success posts the literal 200, which equals statusCode on this
                            // branch.
                            valuTransferState.postValue(Resource.success(200, response))
                        }
                    } catch (ex: Exception) {
                        valuTransferState.postValue(Resource.error(112, "${ex.message}", null))
                    }
                },
                { e ->
                    if (e is NoInternetException) {
                        valuTransferState.postValue(Resource.error(113, "Check internet", null))
                    } else
                        valuTransferState.postValue(Resource.error(112, "${e.message}", null))
                })
        )
    }

    fun updateCardHolderName(request: HashMap<String, String>): Single<ApiResponse> {
        // If launchModel or any field on the way is null, an empty string is passed as the
        // customer id. The header on the next line gets the same fallback.
        val customerId: String = PaymentLauncher.launchModel?.launchCustomerModel?.customerProfileId ?: ""
        val authToken: String = PaymentLauncher.launchModel?.launchMerchantModel?.header ?: ""
        // Nothing subscribes here. The returned Single carries io subscription and main-thread
        // delivery, so the caller's callbacks run on the main thread.
        return apiHelper
                .updateCardHolderName(request, customerId, authToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Posts to validateValuState. Unlike the card and transaction methods, it judges the reply by
     * responseCode.
     */
    fun validateValu(request: ValidateOtpRequest) {
        validateValuState.postValue(Resource.loading(null))
        disposables.addTo(apiHelper.validateValuOtp(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    try {
                        // Success means responseCode equals "0"; any other value, null included,
                        // is an error. That error's code is statusCode, or 200 when statusCode is
                        // null, so an error Resource can carry 200.
                        if (response.responseCode == "0")
                            validateValuState.postValue(Resource.success(200, response))
                        else
                            validateValuState.postValue(Resource.error(response.statusCode
                                    ?: 200, "${response.responseDesc}", response))
                    } catch (ex: Exception) {
                        validateValuState.postValue(Resource.error(112, "${ex.message}", null))
                    }
                },
                { e ->
                    if (e is NoInternetException) {
                        validateValuState.postValue(Resource.error(113, "Check internet", null))
                    } else
                        validateValuState.postValue(Resource.error(112, "${e.message}", null))
                })
        )
    }


    /**
     * Follows validateValu's pattern and posts to verifyCustomerState.
     */
    fun verifyValuCustomer(request: VerifyCustomerRequest) {
        verifyCustomerState.postValue(Resource.loading(null))
        disposables.addTo(apiHelper.verifyValuCustomer(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            try {
                                // Same responseCode "0" rule as validateValu. The message comes
                                // from responseDesc, and a null description is rendered as the
                                // text null.
                                if (response.responseCode == "0")
                                    verifyCustomerState.postValue(Resource.success(200, response))
                                else
                                    verifyCustomerState.postValue(Resource.error(response.statusCode
                                            ?: 200, "${response.responseDesc}", response))
                            } catch (ex: Exception) {
                                verifyCustomerState.postValue(Resource.error(112, "${ex.message}", null))
                            }
                        },
                        { e ->
                            if (e is NoInternetException) {
                                verifyCustomerState.postValue(Resource.error(113, "Check internet", null))
                            } else
                                verifyCustomerState.postValue(Resource.error(112, "${e.message}", null))
                        })
        )
    }


    /**
     * As with updateCardHolderName, the caller subscribes and owns the subscription, and no state is
     * posted.
     */
    fun fetchCardPaymentOptions(request: HashMap<String, Any?>): Single<PaymentDetails> {
        return apiHelper
                .fetchCardPaymentOptions(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Posts to forsaState. Here the response exposes code(), body() and errorBody(), so the HTTP
     * status is checked inside the success lambda below.
     */
    fun createForsaTransaction(request: ForsaCreateTrxRequest) {
        forsaState.postValue(Resource.loading(null))
        disposables.addTo(apiHelper.createForsaTrx(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    try {
                        // Only a 200 from response.code() is success, and success posts response.body().
                        // Any other value reads the description from response.errorBody()?.string(), with ""
                        // when it is null.
                        if (response.code() == 200)
                            forsaState.postValue(Resource.success(response.code(), response.body()))
                        else {
                            // Failed calls carry the error description in the error body
                            val gson = GsonBuilder().create()
                            // The error body is parsed as InstallmentPlansResponse, and only its
                            // description is read. A null error body makes fromJson return null,
                            // so reading description throws and the catch posts 112. A body that
                            // is not valid JSON also ends in that catch.
                            val err = gson.fromJson(response.errorBody()?.string(), InstallmentPlansResponse::class.java)
                            // The data slot gets response.body(), placed next to the parsed
                            // description.
                            forsaState.postValue(Resource.error(response.code(), err.description ?: "", response.body()))
                        }

                    } catch (ex: Exception) {
                        // Covers parse and read failures from the branch above, as well as any
                        // exception from posting.
                        forsaState.postValue(Resource.error(112, "${ex.message}", null))
                    }
                },
                { e ->
                    if (e is NoInternetException) {
                        forsaState.postValue(Resource.error(113, "Check internet", null))
                    } else
                        forsaState.postValue(Resource.error(112, "${e.message}", null))
                })
        )
    }

    /**
     * This acts only on the container in disposables. Streams handed out by updateCardHolderName and
     * fetchCardPaymentOptions are outside it.
     */
    fun clearDisposables() {
        // clear disposes every subscription it holds but leaves the container open. Methods called
        // afterwards can still add to it and run.
        disposables.clear()
    }


    /**
     * Passes the phone number straight to apiHelper and posts to customerStatusState.
     */
    fun getCustomerStatus(phoneNumber: String) {
        customerStatusState.postValue(Resource.loading(null))
        disposables.addTo(apiHelper.getCustomerStatus(phoneNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            try {
                                // Same responseCode "0" rule. For example, responseCode "1" with a
                                // null statusCode posts error(200, responseDesc, response).
                                if (response.responseCode == "0")
                                    customerStatusState.postValue(Resource.success(200, response))
                                else
                                    customerStatusState.postValue(Resource.error(response.statusCode
                                            ?: 200, "${response.responseDesc}", response))
                            } catch (ex: Exception) {
                                customerStatusState.postValue(Resource.error(112, "${ex.message}", null))
                            }
                        },
                        { e ->
                            if (e is NoInternetException) {
                                customerStatusState.postValue(Resource.error(113, "Check internet", null))
                            } else
                                customerStatusState.postValue(Resource.error(112, "${e.message}", null))
                        })
        )
    }

    /**
     * Posts to soholaInstaState and checks code() like createForsaTransaction.
     */
    fun getSoholaInstalments(request: InstallmentPlansRequest) {
        soholaInstaState.postValue(Resource.loading(null))
        disposables.addTo(apiHelper.getSoholaInstalments(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    try {
                        // Same split as createForsaTransaction: 200 posts response.body(), and any
                        // other value reads its description from response.errorBody()?.string(), with "" as the
                        // fallback.
                        if (response.code() == 200)
                            soholaInstaState.postValue(Resource.success(response.code(), response.body()))
                        else {
                            val gson = GsonBuilder().create();
                            // The error body is parsed into the same type as the success body. A
                            // null or non-JSON error body ends in the catch as 112.
                            val err = gson.fromJson(response.errorBody()?.string(), InstallmentPlansResponse::class.java)
                            // The error Resource keeps the parsed description, or "" if it is
                            // null, together with response.body() as data.
                            soholaInstaState.postValue(Resource.error(response.code(), err.description
                                    ?: "", response.body()))
                        }

                    } catch (ex: Exception) {
                        soholaInstaState.postValue(Resource.error(112, "${ex.message}", null))
                    }
                },
                { e ->
                    if (e is NoInternetException) {
                        soholaInstaState.postValue(Resource.error(113, "Check internet", null))
                    } else
                        soholaInstaState.postValue(Resource.error(112, "${e.message}", null))
                })
        )
    }


    /**
     * The parameter is typed Any, so the HashMap from submitCardPayment reaches
     * apiHelper.cardPayment as it is.
     */
    private fun requestCardPayment(request: Any): Single<ActionResponse> {
        return apiHelper.cardPayment(request)
    }

    /**
     * Receives the amount already URL-encoded by loadInstalments, and encodes nothing further.
     */
    private fun requestInstalments(encAmount: String): Single<ArrayList<InstallmentOption>> {
        return apiHelper.getInstalments(encAmount)
    }

    /**
     * Posts to valuPlansState with the same responseCode rule as the other Valu checks.
     */
    fun getValuPlans(request: ValuPlansRequest) {
        valuPlansState.postValue(Resource.loading(null))
        disposables.addTo(apiHelper.getValuPlans(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    try {
                        // Both outcomes post the full response. On failure the code is statusCode,
                        // or 200 when statusCode is null.
                        if (response.responseCode == "0")
                            valuPlansState.postValue(Resource.success(200, response))
                        else
                            valuPlansState.postValue(Resource.error(response.statusCode
                                    ?: 200, "${response.responseDesc}", response))
                    } catch (ex: Exception) {
                        valuPlansState.postValue(Resource.error(112, "${ex.message}", null))
                    }
                },
                { e ->
                    if (e is NoInternetException) {
                        valuPlansState.postValue(Resource.error(113, "Check internet", null))
                    } else
                        valuPlansState.postValue(Resource.error(112, "${e.message}", null))
                })
        )
    }
}
