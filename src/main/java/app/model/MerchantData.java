package app.model;

/** Read from the back end only as a whole; no member of it is read. */
public final class MerchantData {
}
