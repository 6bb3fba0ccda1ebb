/*
 * Holds a payment card's number, holder name, expiry year, expiry month and security code as
 * nullable strings, set one by one or all together.
 */
package app.model

class CardDetails {
    var cardNumber: String? = null
    var cardHolderName: String? = null
    var cardExpiryYear: String? = null
    var cardExpiryMonth: String? = null
    var cvv: String? = null

    constructor()

    /**
     * Takes the expiry year before the month.
     */
    constructor(
        cardNumber: String,
        cardHolderName: String,
        cardExpiryYear: String,
        cardExpiryMonth: String,
        cvv: String
    ) {
        this.cardNumber = cardNumber
        this.cardHolderName = cardHolderName
        this.cardExpiryMonth = cardExpiryMonth
        this.cardExpiryYear = cardExpiryYear
        this.cvv = cvv
    }
}
