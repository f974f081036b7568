/*
 * Holds the same TripDetailsViewModel class name under a route name field.
 */
package via.rider.activities.multileg;

public final class TripDetailsViewModelRouteNames {

  public static String tripDetailsViewModelRouteName = "via.rider.activities.multileg.TripDetailsViewModel";

}
