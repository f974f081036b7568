package via.rider.features.zoom_button

/** The marker size calculator under the name the home search zoom use cases take it by. */
typealias MapElementsSizeAdapter = MarkerSizeCalculator
