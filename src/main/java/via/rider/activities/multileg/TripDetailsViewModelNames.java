/*
 * Holds TripDetailsViewModel's fully qualified class name in a mutable static string.
 */
package via.rider.activities.multileg;

public final class TripDetailsViewModelNames {

  public static String tripDetailsViewModelClassName = "via.rider.activities.multileg.TripDetailsViewModel";

}
