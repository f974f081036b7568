/*
 * Holds one reassignable public static string carrying a fully qualified name.
 */
package via.rider.viewmodel;

public final class D3ClassRef {
    public static String viewModelName = "via.rider.viewmodel.d3";
}
