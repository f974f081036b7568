/*
 * Holds a response that Jackson reads from JSON through the annotated constructor, binding each
 * snake_case key to one property. Every field is nullable, so a key missing from the payload
 * leaves that property null rather than failing the parse.
 */
package via.rider.features.authentication.signup.data.network.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.features.authentication.jwt.data.network.model.RiderTokens
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.rider.RiderAccount
import via.rider.infra.entity.announcement.Announcement

/**
 * The keys "wav_message" and "message_for_wav" bind to separate properties. The key "announcement"
 * binds to emailVerificationAnnouncement.
 */
data class CreateAccountResponse @JsonCreator constructor(
    @JsonProperty("account") val riderAccount: RiderAccount?,
    @JsonProperty("my_identity") val whoAmI: WhoAmI?,
    @JsonProperty("message") val message: String?,
    @JsonProperty("wav_message") val wavMessage: String?,
    @JsonProperty("message_for_wav") val messageForWav: String?,
    @JsonProperty("wav_web_link") val webLink: String?,
    @JsonProperty("wav_app_link") val appLink: String?,
    @JsonProperty("rider_tokens") val riderTokens: RiderTokens?,
    @JsonProperty("announcement") val emailVerificationAnnouncement: Announcement?,
)
