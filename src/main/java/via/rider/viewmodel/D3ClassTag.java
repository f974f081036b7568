/*
 * Holds a public static, non-final string with a fully qualified name.
 */
package via.rider.viewmodel;

public final class D3ClassTag {
    public static String viewModelName = "via.rider.viewmodel.d3";
}
