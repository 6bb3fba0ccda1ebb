/*
 * Declares the Retrofit HTTP endpoints that the payment code calls, and a nested set of static
 * helpers that fill in omitted arguments. Most endpoint methods take an apiPath that Retrofit puts
 * unescaped at the front of the relative URL, so one base path decides where they go; three take a
 * full target through @Url instead. All but fetchFromUrl return an RxJava Single that sends the
 * request when subscribed. The ApiDefaults helpers take an implementation of the interface, the
 * arguments and a bit mask naming the omitted ones; they swap in defaults, with the path taken
 * from ApiConfig.instance, and forward to the matching interface method.
 */
package app.api;

import app.payment.util.ApiConfig;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import app.model.AccountInfo;
import app.model.ApiResponse;
import app.model.BaseResponse;
import app.model.ActionResponse;
import app.model.CardResponse;
import app.model.CardsResponse;
import app.model.GetCustomerStatus;
import app.model.DeliveryAddress;
import app.model.DeliveryInfo;
import app.model.DiscountGift;
import app.model.ForsaCreateTrxRequest;
import app.model.ForsaCreateTrxResponse;
import app.model.Governorate;
import app.model.GroupHolder;
import app.model.InstallmentOption;
import app.model.SoholaInstallmentPlansRequest;
import app.model.SoholaInstallmentPlansResponse;
import app.model.LoyaltyTransactionsResponse;
import app.model.OrderResponse;
import app.model.PaymentDetails;
import app.model.PaymentRequest;
import app.model.RewardResponse;
import app.model.StatusResponse;
import app.model.ValidateOTPRequest;
import app.model.ValidateOTPResponse;
import app.model.ValuPlansRequest;
import app.model.ValuPlansResponse;
import app.model.VerifyCustomerRequest;
import app.model.VerifyCustomerResponse;
import app.model.VoucherListResponse;
import app.model.WalletLookup;

import io.reactivex.Single;
import okhttp3.ResponseBody;
import points.PointsBalance;
import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface PaymentApi {

    @GET
    Call<GroupHolder> fetchFromUrl(@Url String url);

    /**
     * Uses the same URL handling as fetchFromUrl, but the reply is parsed as CardsResponse and
     * comes through a Single, so a non-2xx status ends it in an error rather than a value.
     */
    @GET
    Single<CardsResponse> fetchRawFromUrl(@Url String url);

    /**
     * apiPath is inserted without escaping, so it must end in a slash or be empty, or it runs into
     * the next segment: "v1/" gives "v1/merchant/promo/coupons/validate", while "v1" gives
     * "v1merchant/...". The token header is sent exactly as passed, and each map entry becomes one
     * header or one query parameter.
     */
    @POST("{apiPath}merchant/promo/coupons/validate")
    Single<DiscountGift> validateCoupon(@Path(value = "apiPath", encoded = true) String apiPath, @Body Object request,@Header("Authorization") String token,
                                        @HeaderMap HashMap<String, String> headers,
                                        @QueryMap HashMap<String, String> queryParam);

    /**
     * This is one of six methods that post to payments/charge; they differ only in the headers
     * added, the body type and the model the reply is parsed into, so the caller picks the method
     * that matches how it reads its payment result.
     */
    @POST("{apiPath}payments/charge")
    Single<BaseResponse> makeValuPayment(@Path(value = "apiPath", encoded = true) String apiPath,
                                              @Body Object request);

    /**
     * Only this charge method carries a fixed Content-Type: application/json header, and it reads
     * the reply as an OrderResponse.
     */
    @Headers({"Content-Type: application/json"})
    @POST("{apiPath}payments/charge")
    Single<OrderResponse> createPayRefNo(@Path(value = "apiPath", encoded = true) String apiPath,
                                               @Body Object request);

    @POST("{apiPath}payments/charge")
    Single<ActionResponse> makeCardPayment(@Path(value = "apiPath", encoded = true) String apiPath,
                                                @Body Object requestModel);

    /**
     * It posts to service/, the same URL that makeBillUploadRq uses, and only the reply model
     * differs: AccountInfo here, StatusResponse there.
     */
    @POST("{apiPath}service/")
    Single<AccountInfo> getMerchants(@Path(value = "apiPath", encoded = true) String apiPath,
                                     @Body Object request);

    /**
     * accountNumber is marked encoded, so Retrofit puts it in the query string as given and the
     * caller must escape any reserved characters. A null accountNumber, Accept or Accept-Language
     * value is left out of the request.
     */
    @GET("{apiPath}merchant/installment-plans")
    Single<ArrayList<InstallmentOption>> getInstalments(@Path(value = "apiPath", encoded = true) String apiPath,
                                                    @Header("Accept") String headerAccept,
                                                    @Header("Accept-Language") String headerCulture,
                                                    @Query(value = "accountNumber", encoded = true) String accountNumber);

    /**
     * Accept and Accept-Language are chosen by the caller for each request; passing null drops
     * that header.
     */
    @POST("{apiPath}payments/charge")
    Single<PaymentDetails> makeMWalletPayment(@Path(value = "apiPath", encoded = true) String apiPath,
                                              @Header("Accept") String headerAccept,
                                              @Header("Accept-Language") String headerCulture,
                                              @Body Object request);

    /**
     * This is the same request as makeMWalletPayment plus an Authorization header holding token
     * exactly as passed.
     */
    @POST("{apiPath}payments/charge")
    Single<PaymentDetails> makeMWalletPaymentWithToken(@Path(value = "apiPath", encoded = true) String apiPath,
                                              @Header("Accept") String headerAccept,
                                              @Header("Accept-Language") String headerCulture,
                                                                 @Header("Authorization") String token,
                                              @Body Object request);

    @POST("{apiPath}service/")
    Single<StatusResponse> makeBillUploadRq(@Path(value = "apiPath", encoded = true) String apiPath,
                               @Body Object requestModel);

    /**
     * The fixed Accept header asks for JSON, and the reply is read as a list of DeliveryInfo.
     */
    @Headers({"Accept: application/json"})
    @POST("{apiPath}fawrypay-api/api/couriers/")
    Single<ArrayList<DeliveryInfo>> getCourier(@Path(value = "apiPath", encoded = true) String apiPath,
                                               @Body Object requestModel);

    /**
     * The template already ends in "?", and Retrofit appends beId as a query parameter; a null
     * beID leaves the parameter out.
     */
    @GET("{apiPath}lookups/govs?")
    Single<List<Governorate>> getGovernorates(@Path(value = "apiPath", encoded = true) String apiPath,
                                              @HeaderMap HashMap<String, String> headers,
                                              @Query("beId") String beID);

    /**
     * Only the path is sent; this method adds no header, query or body of its own.
     */
    @GET("{apiPath}customers/auth-data")
    Single<WalletLookup> getCustomerDataByToken(@Path(value = "apiPath", encoded = true) String apiPath);

    /**
     * Adding, listing and editing addresses share one URL and differ only by HTTP method: POST
     * here, GET in getAddressList and PUT in editAddress.
     */
    @POST("{apiPath}fawrypay-api/api/customers/addresses")
    Single<DeliveryAddress> addAddress(@Path(value = "apiPath", encoded = true) String apiPath,
                                       @HeaderMap HashMap<String, String> headers, @Header("Authorization") String token,
                                       @Body Object requestModel);

    @GET("{apiPath}fawrypay-api/api/customers/addresses")
    Single<ArrayList<DeliveryAddress>> getAddressList(@Path(value = "apiPath", encoded = true) String apiPath,
                                                      @HeaderMap HashMap<String, String> headers, @Header("Authorization") String token);

    @PUT("{apiPath}fawrypay-api/api/customers/addresses")
    Single<DeliveryAddress> editAddress(@Path(value = "apiPath", encoded = true) String apiPath,
                                        @HeaderMap HashMap<String, String> headers, @Header("Authorization") String token, @Body Object requestModel);


    /**
     * Both placeholders are filled by name, so id can come first in the parameter list without
     * changing the URL. The reply stays a raw ResponseBody, so no model is parsed.
     */
    @DELETE("{apiPath}fawrypay-api/api/customers/addresses/{id}")
    Single<ResponseBody> deleteAddress(@Path(value = "id") int id,
                                                       @Path(value = "apiPath", encoded = true) String apiPath,
                                                       @Header("Authorization") String token,
                                                       @HeaderMap HashMap<String, String> headers);

    /**
     * The map is handed to the body converter as it stands, so its keys and values are whatever
     * the caller put in.
     */
    @POST("{apiPath}cards/cardToken")
    Single<CardResponse> addCardDetail(@Path(value = "apiPath", encoded = true) String apiPath,
                                       @Body HashMap<String, Object> params);

    /**
     * source goes into the query string; the default helper sets it to SDK_ANDROID when the caller
     * leaves it out.
     */
    @POST("{apiPath}mobile-wallet/check-payment")
    Single<PaymentDetails> getPaymentStatus(@Path(value = "apiPath", encoded = true) String apiPath,
                                            @Query("source") String source,
                                            @Body HashMap<String, Object> params);

    /**
     * As with fetchFromUrl, the whole target comes from the argument; the DELETE reply is read as
     * BaseResponse.
     */
    @DELETE
    Single<BaseResponse> deleteFromUrl(@Url String url);

    /**
     * The map becomes the PUT body, while the customer profile id and merchant account go in the
     * query string; a null one of those two is left out.
     */
    @PUT("{apiPath}card-holder-name")
    Single<ApiResponse> updateCardHolderName(@Path(value = "apiPath", encoded = true) String apiPath,
                                             @Body HashMap<String, String> params,
                                             @Query("customerProfileId") String customerId,
                                             @Query("merchantAccountNumber") String merchantAccount);

    /**
     * page and size are boxed Integers so they can be null, and Retrofit then sends no page or
     * size parameter; merchantAccNo is marked encoded and is sent as given.
     */
    @GET("{apiPath}merchant/promo/customer-vouchers")
    Single<VoucherListResponse> getLoyaltyVouchersHistory(@Path(value = "apiPath", encoded = true) String apiPath,
                                                          @Query(value = "merchantAccNo", encoded = true) String merchantAccNumber,
                                                          @Query("mobileNo") String mobileNo,
                                                          @Query("page") Integer page,
                                                          @Query("size") Integer size);

    /**
     * This uses the same query shape as getLoyaltyVouchersHistory, with the reply read as
     * LoyaltyTransactionsResponse.
     */
    @GET("{apiPath}merchant/promo/customer-points")
    Single<LoyaltyTransactionsResponse> getLoyaltyPointsHistory(@Path(value = "apiPath", encoded = true) String apiPath,
                                                                @Query(value = "merchantAccNo", encoded = true) String merchantAccNumber,
                                                                @Query("mobileNo") String mobileNo,
                                                                @Query("page") Integer page,
                                                                @Query("size") Integer size);

    @GET("{apiPath}merchant/promo/program/vouchers")
    Single<ArrayList<RewardResponse>> getFindProgramVouchers(@Path(value = "apiPath", encoded = true) String apiPath,
                                                             @Query(value = "merchantAccNo", encoded = true) String merchantAccNumber,
                                                             @Query("mobileNo") String mobileNo);


    @Headers({"Accept: */*"})
    @POST("{apiPath}payments/init")
    Single<String> initPayment(@Path(value = "apiPath", encoded = true) String apiPath,
                                   @Body HashMap<String, Object> params);

    /**
     * It posts to the same URL as validateCoupon but sends no body. Following the annotations,
     * each entry of the map named headers becomes a query parameter, each entry of requestModel
     * becomes a header, and the reply is read as a list of InstallmentOption.
     */
    @POST("{apiPath}merchant/promo/coupons/validate")
    Single<List<InstallmentOption>> makeInstallmentPlansRequest(@Path(value = "apiPath", encoded = true) String apiPath,
                                                                @QueryMap HashMap<String, String> headers,
                                                                @HeaderMap HashMap<String, String> requestModel);

    /**
     * Wrapping the model in Response gives the caller the status code and headers, and an HTTP
     * error status arrives as a value; only a failed connection or an unreadable body ends the
     * Single in error.
     */
    @POST("{apiPath}souhoola/installment-plans")
    Single<Response<SoholaInstallmentPlansResponse>> getSoholaInstallmentsPlans(@Path(value = "apiPath", encoded = true) String apiPath,
                                                                                  @Body SoholaInstallmentPlansRequest requestModel);

    /**
     * The valU methods each post a typed request model to their own path under valU/ and parse a
     * typed reply; none of them adds headers.
     */
    @POST("{apiPath}valU/customers/verify")
    Single<VerifyCustomerResponse> verifyValuCustomer(@Path(value = "apiPath", encoded = true) String apiPath,
                                                      @Body VerifyCustomerRequest requestModel);

    @POST("{apiPath}valU/otp-validate")
    Single<ValidateOTPResponse> validateValuOtp(@Path(value = "apiPath", encoded = true) String apiPath,
                                            @Body ValidateOTPRequest requestModel);

    @POST("{apiPath}valU/installment-plans")
    Single<ValuPlansResponse> getValuPlans(@Path(value = "apiPath", encoded = true) String apiPath,
                                           @Body ValuPlansRequest requestModel);

    /**
     * phoneNumber is not marked encoded, so Retrofit escapes it and a "/" inside becomes %2F
     * instead of a new segment. language=en-gb is fixed in the template.
     */
    @GET("{apiPath}valU/customers/{phoneNumber}/status?language=en-gb")
    Single<GetCustomerStatus> getCustomerStatus(@Path(value = "apiPath", encoded = true) String apiPath,
                                                     @Path("phoneNumber") String phoneNumber);

    /**
     * As with getSoholaInstallmentsPlans, Response exposes the status code even on failure; the
     * body is a list of ForsaCreateTrxResponse.
     */
    @POST("{apiPath}forsa/installment-plans")
    Single<Response<ArrayList<ForsaCreateTrxResponse>>> createForsaTrx(@Path(value = "apiPath", encoded = true) String apiPath,
                                                                               @Body ForsaCreateTrxRequest requestModel);

    /**
     * This posts to the same charge URL as makeValuPayment but takes a typed PaymentRequest body
     * and reads the reply as an OrderResponse.
     */
    @POST("{apiPath}payments/charge")
    Single<OrderResponse> makeValuPaymentRequest(@Path(value = "apiPath", encoded = true) String apiPath,
                                                 @Body PaymentRequest requestModel);

    /**
     * Spends the customer's points on one of the program's vouchers; the customer's bearer token
     * goes with it.
     */
    @POST("{apiPath}merchant/promo/vouchers/buy")
    Single<PointsBalance> buyVoucher(@Path(value = "apiPath", encoded = true) String apiPath,
                                     @Body HashMap<String, Object> params);

    /**
     * Default-argument helpers for the interface methods, in the form Kotlin generates them.
     */
    final class ApiDefaults {
        /**
         * It follows the Kotlin default-argument stub shape, where bit n of mask set means
         * argument n, counted from path, was left out. For example, mask 1 replaces path with
         * ApiConfig.instance.getApiPath() and keeps request, and mask 3 also sets request to null.
         * The result is the interface's Single, returned raw.
         */
        public static Single createPayRefNo(PaymentApi instance, String path, Object request,
                                     int mask, Object default1){
            // The trailing argument marks a super call; any value other than null is refused
            // before anything else runs.
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: createPayRefNo");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 2) != 0)
                request = null;
            return instance.createPayRefNo(path, request);
        }

        /**
         * This uses the same two-bit layout as createPayRefNo: bit 1 for path and bit 2 for
         * request.
         */
        public static Single makeValuPayment(PaymentApi instance, String path, Object request,
                                    int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: makeValuPayment");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 2) != 0)
                request = null;
            return instance.makeValuPayment(path, request);
        }

        /**
         * The bits are path 1, headers 2, token 4 and requestModel 8, and token is never replaced.
         * So mask 9 gives the configured path and a null body while keeping the caller's headers
         * and token.
         */
        public static Single addAddress(PaymentApi instance, String path, HashMap<String, String> headers, String token,
                                 Object requestModel, int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: addAddress");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 2) != 0)
                headers = null;
            if((mask & 8) != 0)
                requestModel = null;
            return instance.addAddress(path, headers, token, requestModel);
        }

        /**
         * Bit 2 nulls the params map; otherwise the caller's map is forwarded unchanged.
         */
        public static Single addCardDetail(PaymentApi instance, String path, HashMap<String, Object> params,
                                 int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: addCardDetail");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 2) != 0)
                params = null;
            return instance.addCardDetail(path, params);
        }

        public static Single createForsaTrx(PaymentApi instance, String path, ForsaCreateTrxRequest requestModel,
                                     int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: createForsaTrx");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 2) != 0)
                requestModel = null;
            return instance.createForsaTrx(path, requestModel);
        }


        /**
         * Bits count from id, so path is bit 2 and headers bit 8; id at bit 1 and token at bit 4
         * are never replaced. mask 10 (2 + 8) gives the configured path and null headers.
         */
        public static Single deleteAddress(PaymentApi instance, int id, String path, String token,
                                    HashMap<String, String> headers, int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: deleteAddress");
            }
            if((mask & 2) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 8) != 0)
                headers = null;
            return instance.deleteAddress(id, path, token, headers);
        }

        /**
         * The header map is named requestModel and the body requestModel1. The bits are path 1,
         * header map 2, token 4 and body 8, with token never replaced.
         */
        public static Single editAddress(PaymentApi instance, String path, HashMap<String, String> requestModel,
                                  String token, Object requestModel1, int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: editAddress");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 2) != 0)
                requestModel = null;
            if((mask & 8) != 0)
                requestModel1 = null;
            return instance.editAddress(path, requestModel, token, requestModel1);
        }

        /**
         * The bits are path 1, headers 2 and token 4; only the first two have defaults.
         */
        public static Single getAddressList(PaymentApi instance, String path, HashMap<String, String> headers,
                                     String token, int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: getAddressList");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 2) != 0)
                headers = null;
            return instance.getAddressList(path, headers, token);
        }

        /**
         * This uses the two-bit layout again, with bit 2 nulling the courier request body.
         */
        public static Single getCourier(PaymentApi instance, String path, Object requestModel,
                               int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: getCourier");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 2) != 0)
                requestModel = null;
            return instance.getCourier(path, requestModel);
        }

        /**
         * Only path has a default; phoneNumber at bit 2 is always passed through, so it goes into
         * the URL as the caller gave it.
         */
        public static Single getCustomerStatus(PaymentApi instance, String path, String phoneNumber,
                                        int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: getCustomerStatus");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            return instance.getCustomerStatus(path, phoneNumber);
        }

        /**
         * path is the only argument, so only bit 1 is read: set, it uses the configured path;
         * clear, it keeps the caller's.
         */
        public static Single getCustomerDataByToken(PaymentApi instance, String path,
                                             int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: getCustomerDataByToken");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            return instance.getCustomerDataByToken(path);
        }

        /**
         * Only path can be defaulted; merchantAcc and mobileNo at bits 2 and 4 always pass
         * through.
         */
        public static Single getFindProgramVouchers(PaymentApi instance, String path, String merchantAcc,
                                      String mobileNo, int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: getFindProgramVouchers");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            return instance.getFindProgramVouchers(path, merchantAcc, mobileNo);
        }

    /**
     * The bits are path 1, header map 2 and beID 4. mask 7 gives the configured path, an empty
     * header map and no beId parameter on the request.
     */
    public static Single getGovernorates(PaymentApi instance, String path, HashMap<String, String> requestModel,
                                      String beID, int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: getGovernoratesLookup");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            // A defaulted header map is empty: Retrofit refuses a null one.
            if((mask & 2) != 0)
                requestModel = new HashMap<>();
            if((mask & 4) != 0)
                beID = null;
            return instance.getGovernorates(path, requestModel, beID);
        }

        /**
         * Bits 2 and 4, for the Accept and culture headers, are never replaced, and bit 8 nulls
         * accountNumber so the query parameter is dropped. mask 9 gives the configured path with
         * no accountNumber.
         */
        public static Single getInstalments(PaymentApi instance, String path, String headerAccept, String headerCulture,
                                     String accountNumber, int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: getInstalments");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 8) != 0)
                accountNumber = null;
            return instance.getInstalments(path, headerAccept, headerCulture, accountNumber);
        }

        /**
         * The bits follow parameter order: path 1, merchantAccNumber 2, mobileNo 4, page 8 and
         * size 16. Only path, page and size have defaults, so with mask 25 (1 + 8 + 16) the call
         * uses the configured path and sends no page or size.
         */
        public static Single getLoyaltyPointsHistory(PaymentApi instance, String path,
                                              String merchantAccNumber, String mobileNo, Integer page,
                                              Integer size, int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: getLoyaltyPointsHistory");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 8) != 0)
                page = null;
            if((mask & 16) != 0)
                size = null;
            return instance.getLoyaltyPointsHistory(path, merchantAccNumber, mobileNo, page, size);
        }

        /**
         * This uses the same bit layout as getLoyaltyPointsHistory and forwards to the vouchers
         * history endpoint.
         */
        public static Single getLoyaltyVouchersHistory(PaymentApi instance, String path,
                                              String merchantAccNumber, String mobileNo, Integer page,
                                              Integer size, int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: getLoyaltyVouchersHistory");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 8) != 0)
                page = null;
            if((mask & 16) != 0)
                size = null;
            return instance.getLoyaltyVouchersHistory(path, merchantAccNumber, mobileNo, page, size);
        }

        /**
         * This is the two-bit pattern for the service/ post that reads an AccountInfo.
         */
        public static Single getMerchants(PaymentApi instance, String path, Object requestModel,
                                   int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: getMerchants");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 2) != 0)
                requestModel = null;
            return instance.getMerchants(path, requestModel);
        }

        /**
         * Unlike most helpers, a defaulted source gets a real value rather than null: mask 3 gives
         * the configured path and source SDK_ANDROID, while params keeps the caller's map.
         */
        public static Single getPaymentStatus(PaymentApi instance, String path,
                                       String source, HashMap<String, Object> params, int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: getPaymentStatus");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 2) != 0)
                source = "SDK_ANDROID";
            if((mask & 4) != 0)
                params = null;
            return instance.getPaymentStatus(path, source, params);
        }

        /**
         * Bit 2 nulls the typed request; the Response wrapper from the interface method is
         * returned unchanged.
         */
        public static Single getSoholaInstallmentsPlans(PaymentApi instance, String path, SoholaInstallmentPlansRequest requestModel,
                                                    int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: getSoholaInstallmentsPlans");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 2) != 0)
                requestModel = null;
            return instance.getSoholaInstallmentsPlans(path, requestModel);
        }

        /**
         * This is the two-bit pattern, forwarding the ValuPlansRequest unless bit 2 clears it.
         */
        public static Single getValuPlans(PaymentApi instance, String path, ValuPlansRequest requestModel,
                                   int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: getValuPlans");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 2) != 0)
                requestModel = null;
            return instance.getValuPlans(path, requestModel);
        }

        /**
         * This is the two-bit pattern; the returned Single emits the String reply of
         * payments/init.
         */
        public static Single initPayment(PaymentApi instance, String path,
                                           HashMap<String, Object> params, int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: initPayment");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 2) != 0)
                params = null;
            return instance.initPayment(path, params);
        }


    /**
     * This follows the same shape as getMerchants but targets makeBillUploadRq, which reads a
     * StatusResponse from the shared service/ URL.
     */
    public static Single makeBillUploadRq(PaymentApi instance, String path, Object requestModel,
                                       int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: makeBillUploadRq");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 2) != 0)
                requestModel = null;
            return instance.makeBillUploadRq(path, requestModel);
        }

        /**
         * This is the two-bit pattern for the charge call that reads an ActionResponse.
         */
        public static Single makeCardPayment(PaymentApi instance, String path, Object requestModel,
                                      int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: makeCardPayment");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 2) != 0)
                requestModel = null;
            return instance.makeCardPayment(path, requestModel);
        }

    /**
     * headers feeds the interface's query map and requestModel its header map, in that order; bit
     * 2 nulls headers and bit 4 nulls requestModel.
     */
    public static Single makeInstallmentPlansRequest(PaymentApi instance, String path, HashMap<String, String> headers,
                                              HashMap<String, String> requestModel, int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: makeInstallmentPlansRequest");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 2) != 0)
                headers = null;
            if((mask & 4) != 0)
                requestModel = null;
            return instance.makeInstallmentPlansRequest(path, headers, requestModel);
        }

    /**
     * The Accept and culture headers sit at bits 2 and 4 and are never replaced; request is bit 8,
     * so mask 9 uses the configured path with a null body.
     */
    public static Single makeMWalletPayment(PaymentApi instance, String path, String headerAccept,
                                     String headerCulture, Object request, int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: makeMWalletPayment");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 8) != 0)
                request = null;
            return instance.makeMWalletPayment(path, headerAccept, headerCulture, request);
        }

    /**
     * The extra token parameter pushes request to bit 16 (0x10); the bits for the two headers and
     * token (2, 4 and 8) are never replaced.
     */
    public static Single makeMWalletPaymentWithToken(PaymentApi instance, String path, String headerAccept,
                                     String headerCulture,String token, Object request, int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: makeMWalletPayment");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 0x10) != 0)
                request = null;
            return instance.makeMWalletPaymentWithToken(path, headerAccept,
                    headerCulture, token, request);
        }

        /**
         * mask 2 keeps the caller's path and sends a null PaymentRequest, while mask 1 keeps the
         * request and swaps in the configured path.
         */
        public static Single makeValuPaymentRequest(PaymentApi instance, String path, PaymentRequest requestModel,
                                             int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: makeValuPayment");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 2) != 0)
                requestModel = null;
            return instance.makeValuPaymentRequest(path, requestModel);
        }

        /**
         * For example, mask 25 (1 + 8 + 16) keeps request and token while using the configured
         * path and two empty maps.
         */
        public static Single validateCoupon(PaymentApi instance, String path, Object request, String token,
                                     HashMap<String, String> headers, HashMap<String, String> queryParam,
                                     int mask, Object default1) {
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: validateCoupon");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 2) != 0)
                request = null;
            // token at bit 4 is never replaced. headers is bit 8 and queryParam is bit 16; defaulted
            // maps are empty, since Retrofit refuses a null one.
            if((mask & 8) != 0)
                headers = new HashMap<>();
            if((mask & 16) != 0)
                queryParam = new HashMap<>();
            return instance.validateCoupon(path, request, token, headers, queryParam);
        }

        /**
         * This is the two-bit pattern for the OTP check, with bit 2 nulling the
         * ValidateOTPRequest.
         */
        public static Single validateValuOtp(PaymentApi instance, String path, ValidateOTPRequest requestModel,
                                            int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: validateValuOTP");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 2) != 0)
                requestModel = null;
            return instance.validateValuOtp(path, requestModel);
        }

        /**
         * This is the last two-bit helper: bit 1 swaps in the configured path and bit 2 nulls the
         * VerifyCustomerRequest before forwarding.
         */
        public static Single verifyValuCustomer(PaymentApi instance, String path, VerifyCustomerRequest requestModel,
                                              int mask, Object default1){
            if (default1!=null){
                throw new UnsupportedOperationException("Super calls with default arguments not " +
                        "supported in this target, function: verifyValuCustomer");
            }
            if((mask & 1) != 0)
                path = ApiConfig.instance.getApiPath();
            if((mask & 2) != 0)
                requestModel = null;
            return instance.verifyValuCustomer(path, requestModel);
        }
    }
}
