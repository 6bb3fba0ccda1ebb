/*
 * Assigned in a static block, so the int is not a compile-time constant that callers could inline.
 */
package app.resources;

public final class ResourceIds {

    // Android resource id
    public static final int resourceId;

    static {
        resourceId = 2131362088;
    }
}
