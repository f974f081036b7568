package via.rider.features.dialogs

/** A dialog a use case asks the screen to show. */
abstract class AppDialog
