/*
 * Stand-in for the payment back end, for tests and the example app: a small HTTP server on
 * 127.0.0.1 (okhttp's MockWebServer with its own dispatch) that answers the PaymentApi endpoints
 * some job calls. It keeps its state in memory, seeded from backend-data.json, and computes each
 * answer from the request and that state. It takes no money.
 */
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress

class PaymentBackend {
    private val server = MockWebServer()
    private val data: JsonObject = PaymentBackend::class.java.getResourceAsStream("backend-data.json")!!
        .reader().use { JsonParser.parseReader(it).asJsonObject }

    /** Every request received, newest last. */
    val requests = mutableListOf<RecordedRequest>()

    /** The base URL a merchant passes to the launcher. */
    val baseUrl: String get() = "http://127.0.0.1:${server.port}/"

    fun start(): PaymentBackend {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                synchronized(this@PaymentBackend) {
                    requests.add(request)
                    return answer(request)
                }
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    fun stop() = server.shutdown()

    private fun answer(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath
        val body = request.body.readUtf8().let { if (it.isBlank()) JsonObject() else JsonParser.parseString(it).asJsonObject }
        return when {
            request.method == "POST" && path.endsWith("/service/") -> service(body)
            else -> reply(404, JsonObject().apply { addProperty("statusDescription", "No such endpoint: ${request.method} $path") })
        }
    }

    /** service/: the merchant's info for GetMerchantInfoRq, by its code or secure key. */
    private fun service(body: JsonObject): MockResponse {
        val account = body.getAsJsonObject("merchant")?.get("accountNumber")?.asString
        val merchant = merchant(account) ?: return status(9901, "Merchant $account not found")
        return when (body.get("messagCode")?.asString) {
            "GetMerchantInfoRq" -> ok(JsonObject().apply {
                add("paymentMethods", merchant.getAsJsonArray("paymentMethods").deepCopy())
                addProperty("shippingStatus", merchant.get("shippingStatus").asString)
                add("accountTypeDataModels", JsonArray())
            })
            else -> status(9902, "Unknown message ${body.get("messagCode")}")
        }
    }

    private fun merchant(id: String?): JsonObject? = data.getAsJsonArray("merchants").map { it.asJsonObject }
        .firstOrNull { it.get("code").asString == id || it.get("secureKey").asString == id }

    private fun ok(reply: JsonObject) = reply(200, reply.apply {
        addProperty("statusCode", 200)
        addProperty("statusDescription", "Operation done successfully")
    })

    private fun status(code: Int, description: String) = reply(200, JsonObject().apply {
        addProperty("statusCode", code)
        addProperty("statusDescription", description)
    })

    private fun reply(httpCode: Int, json: Any) = MockResponse().setResponseCode(httpCode)
        .setHeader("Content-Type", "application/json").setBody(Gson().toJson(json))
}
