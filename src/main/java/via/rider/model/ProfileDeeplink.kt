/*
 * Carries sign-up prefill values as seven nullable strings. They are built from a link's query
 * parameters or rebuilt from a Parcel, and the parcel format is those seven strings in declaration
 * order.
 */
package via.rider.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

/** Sign-up details handed to the sign-up screen by a "rider_signup_details" deeplink or an external login. */
data class ProfileDeeplink(
    val firstName: String?,
    val lastName: String?,
    val phoneNumber: String?,
    val email: String?,
    val password: String?,
    val promoCode: String?,
    val countryCode: String?
) : Parcelable {
    /**
     * Each field reads one snake_case query parameter, such as first_name; an absent parameter
     * leaves that field null.
     */
    constructor(uri: Uri) : this(
        uri.getQueryParameter("first_name"),
        uri.getQueryParameter("last_name"),
        uri.getQueryParameter("phone_number"),
        uri.getQueryParameter("email"),
        uri.getQueryParameter("password"),
        uri.getQueryParameter("promo_code"),
        uri.getQueryParameter("country_code")
    )

    /**
     * Reads the strings in exactly the order writeToParcel writes them; reordering either side
     * shifts values into the wrong fields.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
        parcel.readString(), parcel.readString(), parcel.readString()
    )

    /** Whether any of the profile fields (not just a promo code) came with the link. */
    fun hasPrefillData(): Boolean =
        listOf(firstName, lastName, phoneNumber, email).any { !TextUtils.isEmpty(it) }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        listOf(firstName, lastName, phoneNumber, email, password, promoCode, countryCode).forEach(dest::writeString)
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android's
     * Parcelable lookup expects.
     */
    companion object CREATOR : Parcelable.Creator<ProfileDeeplink> {
        override fun createFromParcel(parcel: Parcel) = ProfileDeeplink(parcel)
        override fun newArray(size: Int): Array<ProfileDeeplink?> = arrayOfNulls(size)
    }
}
