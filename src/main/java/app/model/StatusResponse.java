/*
 * Adds no fields and holds only the inherited status code and descriptions.
 */
package app.model;

public final class StatusResponse extends BaseResponse {
}
