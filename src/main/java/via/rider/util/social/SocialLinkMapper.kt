package via.rider.util.social

import android.net.Uri
import via.rider.frontend.entity.sharing.SocialLinkEntity

/** The social network a "follow us" link points to, told by its URL's host; null for networks the app has no link for. */
object SocialLinkMapper {
    @JvmStatic
    fun toSocialLink(entity: SocialLinkEntity?): SocialLink? {
        val host = entity?.url?.let { Uri.parse(it).host?.lowercase()?.removePrefix("www.") } ?: return null
        return when {
            host == "facebook.com" || host.endsWith(".facebook.com") || host == "fb.com" -> SocialLink.FacebookLink(entity)
            host == "twitter.com" || host == "x.com" || host.endsWith(".twitter.com") -> SocialLink.TwitterLink(entity)
            host == "instagram.com" || host.endsWith(".instagram.com") -> SocialLink.InstagramLink(entity)
            else -> null
        }
    }
}
