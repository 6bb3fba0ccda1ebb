package app.model;

/** The bill the checkout holds; no member of it is read. */
public final class BillDetails {
}
