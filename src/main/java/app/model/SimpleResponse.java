/*
 * Adds no fields, so it carries only BaseResponse's status code and descriptions.
 */
package app.model;

public final class SimpleResponse extends BaseResponse {
}
