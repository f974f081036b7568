/*
 * Carries a device's push token with its user type, OS, app id and app version as a JSON body;
 * each property is annotated on both constructor parameter and getter, so Jackson uses the same
 * keys reading and writing.
 */
package via.rider.features.user_engagement.push_notifications.network

import com.fasterxml.jackson.annotation.JsonProperty

data class PushTokenRequest(
    @param:JsonProperty("userType") @get:JsonProperty("userType")
    val userType: String,
    @param:JsonProperty("deviceOS") @get:JsonProperty("deviceOS")
    val deviceOS: String,
    @param:JsonProperty("appId") @get:JsonProperty("appId")
    val appId: String,
    @param:JsonProperty("appVersion") @get:JsonProperty("appVersion")
    val appVersion: String,
    @param:JsonProperty("deviceToken") @get:JsonProperty("deviceToken")
    val deviceToken: String,
    @param:JsonProperty("deviceTokenType") @get:JsonProperty("deviceTokenType")
    val deviceTokenType: String
)
