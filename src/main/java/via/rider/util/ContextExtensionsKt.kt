/*
 * Helpers that find the FragmentActivity behind any Context or View, cast the application context
 * to the app's application class, and read a string resource in English whatever the device
 * language.
 */
@file:JvmName("ContextExtensionsKt")

package via.rider.util

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.view.View

import androidx.fragment.app.FragmentActivity

import java.util.Locale

import via.rider.ViaRiderApplication

/**
 * Unwraps ContextWrapper layers through baseContext until one is a FragmentActivity; a chain that
 * ends in a non-wrapper context yields null.
 */
fun Context.findFragmentActivity(): FragmentActivity? {
    var ctx: Context? = this
    while (ctx is ContextWrapper) {
        if (ctx is FragmentActivity) {
            return ctx
        }
        ctx = ctx.baseContext
    }
    return null
}

@JvmName("findFragmentActivityOf")
fun findFragmentActivity(context: Context): FragmentActivity? = context.findFragmentActivity()

fun View.findFragmentActivityFromView(): FragmentActivity? = context.findFragmentActivity()

fun Context.getViaApplication() = applicationContext as ViaRiderApplication

fun Context.getEnglishString(resId: Int): String {
    // Copied so that setLocale leaves the caller's own configuration unchanged.
    val configuration = Configuration(resources.configuration)
    configuration.setLocale(Locale.ENGLISH)
    val enContext = createConfigurationContext(configuration)
    return enContext.resources.getString(resId)
}
