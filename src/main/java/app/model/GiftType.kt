package app.model

/** The kind of a voucher's gift, as the back end names it. */
enum class GiftType { PERCENTAGE }
