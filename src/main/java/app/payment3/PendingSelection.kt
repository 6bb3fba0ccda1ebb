package app.payment3

/** A selection waiting to be applied; the adapter only ever clears it. */
class PendingSelection
