package com.pelvevan.design_system.molecule.plex_option_list.models

/** Look of an option row: a regular primary entry, or a feedback-coloured (alerting) one. */
enum class OptionStyle { PRIMARY_MEDIUM, FEEDBACK_REGULAR }

typealias OptionUiModel = OptionUIModel
