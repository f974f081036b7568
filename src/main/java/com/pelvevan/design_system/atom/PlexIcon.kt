/*
 * Turns the many ways screens describe an icon into two rendering paths. Drawable resource ids go
 * through the first PlexIcon overload to Material's Icon, and Uris go to the Uri overload, which
 * loads them with Glide's GlideImage. IconSource values are unwrapped at runtime and sent down one
 * of these paths. The other functions and the PlexIcon object only rename parameters and forward,
 * so each ends in one of the three PlexIcon overloads.
 */
package com.pelvevan.design_system.atom

import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage

/** A named design system icon backed by a drawable. */
interface DrawableIcon {
    @get:DrawableRes
    val resId: Int
}

/** Where an icon comes from: a drawable resource (or a [DrawableIcon]) or a remote image. */
sealed class IconSource<T>(val value: T) {
    /**
     * T is unconstrained. drawableRes works only when drawable is a DrawableIcon or an Int; any
     * other value makes the cast throw ClassCastException.
     */
    class IconData<T>(val drawable: T) : IconSource<T>(drawable) {
        /** The drawable resource, also when the icon is given as a [DrawableIcon]. */
        @get:DrawableRes
        val drawableRes: Int get() = (drawable as? DrawableIcon)?.resId ?: drawable as Int
    }
    /**
     * Resource and Drawable both wrap an Int, and the IconSource overload of PlexIcon renders them
     * the same way.
     */
    class Resource(@DrawableRes resId: Int) : IconSource<Int>(resId)
    class Drawable(@DrawableRes drawable: Int) : IconSource<Int>(drawable)
    /** A remote icon image. */
    class TextIcon(val url: Uri) : IconSource<Uri>(url)
}

/**
 * Not the same class as IconSource.IconData. IconData.Resource(id) is still an IconSource<Int>, so
 * it renders like IconSource.Resource.
 */
object IconData {
    class Resource(@DrawableRes resId: Int) : IconSource<Int>(resId)
}

/**
 * A separate hierarchy that is not an IconSource, so none of the PlexIcon overloads here take it
 * directly.
 */
sealed class IconContent {
    class IconData(val value: Any) : IconContent()
    class TextIcon(val value: Uri) : IconContent()
    class ResourceIcon(@DrawableRes val resId: Int) : IconContent()
}

/**
 * Design system icon from a drawable resource. Screens name the resource and the tint in several
 * ways (iconRes, resId, id, ...); whichever is given is used. An unspecified tint keeps the
 * drawable's own colours.
 */
@Composable
fun PlexIcon(
    @DrawableRes iconRes: Int? = null,
    modifier: Modifier = Modifier,
    tint: Color? = null,
    contentDescription: String? = null,
    @DrawableRes resId: Int? = null,
    @DrawableRes id: Int? = null,
    @DrawableRes icon: Int? = null,
    @DrawableRes iconResId: Int? = null,
    @DrawableRes drawableResourceId: Int? = null,
    @DrawableRes res: Int? = null,
    tintColor: Color? = null,
    color: Color? = null,
    iconModifier: Modifier? = null,
    voiceOverDescription: String? = null
) {
    // The first non-null of the seven resource parameters wins, in declaration order:
    // PlexIcon(resId = a, id = b) draws a. If all are null, requireNotNull throws
    // IllegalArgumentException with this message.
    val drawable = requireNotNull(iconRes ?: resId ?: id ?: icon ?: iconResId ?: drawableResourceId ?: res) { "PlexIcon needs a drawable" }
    // When iconModifier is given, modifier is ignored. The tint falls back from tint to tintColor
    // to color; Color.Unspecified makes Material's Icon draw the painter with its own colours.
    Icon(
        painter = painterResource(drawable),
        contentDescription = contentDescription ?: voiceOverDescription,
        modifier = iconModifier ?: modifier,
        tint = tint ?: tintColor ?: color ?: Color.Unspecified
    )
}

/** Icon from an [IconSource]; remote sources are loaded as images and are not tinted. */
@Composable
fun PlexIcon(
    iconSource: IconSource<*>? = null,
    modifier: Modifier = Modifier,
    tint: Color = Color.Unspecified,
    contentDescription: String? = null,
    icon: IconSource<*>? = null,
    source: IconSource<*>? = null,
    iconData: IconSource<*>? = null,
    iconContentDescription: String? = null
) {
    // contentDescription wins over iconContentDescription, and both may be null.
    val description = contentDescription ?: iconContentDescription
    // The first non-null of the four source parameters is unwrapped, and all null throws. A Uri
    // goes to Glide with no tint, a DrawableIcon gives its resId, and anything else is cast to
    // Int, so an IconSource holding another type throws ClassCastException.
    when (val value = requireNotNull(iconSource ?: icon ?: source ?: iconData).value) {
        is Uri -> PlexIcon(modifier = modifier, icon = value, contentDescription = description)
        is DrawableIcon -> PlexIcon(value.resId, modifier, tint, description)
        else -> PlexIcon(value as Int, modifier, tint, description)
    }
}

/**
 * By default the image is scaled to fit and centred. There is no tint parameter, so remote images
 * keep their own colours.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun PlexIcon(
    modifier: Modifier = Modifier,
    icon: Uri,
    contentDescription: String? = null,
    contentScale: ContentScale = ContentScale.Fit,
    alignment: Alignment = Alignment.Center
) = GlideImage(model = icon, contentDescription = contentDescription, modifier = modifier, alignment = alignment, contentScale = contentScale)

/**
 * Helpers with fixed, narrower parameter lists. Each forwards to the resource overload or the Uri
 * overload.
 */
object PlexIcon {
    @Composable
    fun fromResource(@DrawableRes resId: Int, modifier: Modifier = Modifier, tint: Color = Color.Unspecified) =
        PlexIcon(resId, modifier, tint)

    @Composable
    fun fromUri(uri: Uri, modifier: Modifier = Modifier, contentScale: ContentScale = ContentScale.Fit) =
        PlexIcon(modifier = modifier, icon = uri, contentScale = contentScale)

    @Composable
    fun icon(@DrawableRes iconRes: Int, tint: Color = Color.Unspecified) = PlexIcon(iconRes, tint = tint)

    @Composable
    fun Icon(@DrawableRes iconRes: Int, modifier: Modifier = Modifier, tint: Color = Color.Unspecified) =
        PlexIcon(iconRes, modifier, tint)
}

/**
 * icon wins over id, and iconColor wins over tint. If both ids are null, the call reaches
 * requireNotNull in the resource overload and throws.
 */
@Composable
fun IconAtom(
    @DrawableRes icon: Int? = null,
    modifier: Modifier = Modifier,
    iconColor: Color? = null,
    contentDescription: String? = null,
    @DrawableRes id: Int? = null,
    tint: Color? = null
) = PlexIcon(icon ?: id, modifier, iconColor ?: tint, contentDescription)

@Composable
fun IconAtom(icon: Uri, modifier: Modifier = Modifier, contentDescription: String? = null) =
    PlexIcon(modifier = modifier, icon = icon, contentDescription = contentDescription)

@Composable
fun AppIcon(modifier: Modifier = Modifier, tint: Color = Color.Unspecified, @DrawableRes resId: Int) =
    PlexIcon(resId, modifier, tint)

@Composable
fun PlexDrawableIcon(@DrawableRes resId: Int, modifier: Modifier = Modifier, tint: Color = Color.Unspecified) =
    PlexIcon(resId, modifier, tint)

@Composable
fun icon(@DrawableRes sourceRes: Int, tintColor: Color = Color.Unspecified) = PlexIcon(sourceRes, tint = tintColor)

@Composable
fun PlexTextIcon(icon: Uri, modifier: Modifier = Modifier) = PlexIcon(modifier = modifier, icon = icon)

@Composable
fun PlexAsyncImage(
    uri: Uri,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    contentScale: ContentScale = ContentScale.Fit
) = PlexIcon(modifier = modifier, icon = uri, contentDescription = contentDescription, contentScale = contentScale)
