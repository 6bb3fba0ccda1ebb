/*
 * Checks that Gson maps the backend's JSON replies onto the model classes by their field names,
 * leaving absent fields null and round-tripping Kotlin models that use serialized names.
 */
package app.model

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ModelJsonTest {
    private val gson = Gson()

    @Test
    fun orderReplyIsReadByItsJsonNames() {
        val order = gson.fromJson(
            """{"statusCode":200,"statusDescription":"Operation done successfully","referenceNumber":"9901","paymentAmount":"105.50","orderAmount":"100","zaltevexFees":5.5,"paymentMethod":"PayAtZaltevex","orderStatus":"UNPAID"}""",
            OrderResponse::class.java
        )
        assertEquals(200, order.statusCode)
        assertEquals("9901", order.referenceNumber)
        assertEquals("105.50", order.paymentAmount)
        assertEquals(5.5, order.zaltevexFees!!, 0.0)
        // interestAmount is absent from the reply, so it stays null.
        assertNull(order.interestAmount)
    }

    @Test
    fun savedCardsAreReadByTheirJsonNames() {
        val cards = gson.fromJson(
            """{"statusCode":200,"cards":[{"firstSixDigits":"512345","lastFourDigits":"0008","token":"tok-1","brand":"MasterCard","cardHolderName":"Jane Roe"}]}""",
            CardsResponse::class.java
        )
        val card = cards.cards.single()
        assertEquals("tok-1", card.token)
        assertEquals("0008", card.lastFourDigits)
        assertEquals("Jane Roe", card.cardHolderName)
    }

    @Test
    fun kotlinModelsUseTheirSerializedNames() {
        val tenure = gson.fromJson("""{"tenorMonth":6,"adminFees":12.5,"emi":170.0}""", TenureList::class.java)
        // The third field is missing from the JSON and stays null; Gson skips null fields when
        // writing by default, so toJson gives back the same text.
        assertEquals(TenureList(6, 12.5, null, 170.0), tenure)
        assertEquals("""{"tenorMonth":6,"adminFees":12.5,"emi":170.0}""", gson.toJson(tenure))
    }

    @Test
    fun pointsHistoryTextsAreFilledFromTheReply() {
        val item = gson.fromJson(
            """{"branch":{"hint":"Downtown","label":"وسط البلد"},"transactionStatus":{"message":"Earned","title":"مكتسب"}}""",
            LoyaltyPointsHistoryItem::class.java
        )
        // Only hint and message are checked; label and title arrive in the same nested objects.
        assertEquals("Downtown", item.branch!!.hint)
        assertEquals("Earned", item.transactionStatus!!.message)
    }
}
