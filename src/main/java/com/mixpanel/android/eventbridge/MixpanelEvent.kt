package com.mixpanel.android.eventbridge

import androidx.annotation.RestrictTo
import org.json.JSONObject

/**
 * Data class for an event passed through the event bridge
 *
 * @param eventName The name of the event
 * @param properties JSON object of the properties of the event
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
data class MixpanelEvent(val eventName: String, val properties: JSONObject?)
