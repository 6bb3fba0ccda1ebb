package app.model;

/** The reply to a card-holder-name update; nothing beyond the status is read. */
public final class ApiResponse extends BaseResponse {
}
