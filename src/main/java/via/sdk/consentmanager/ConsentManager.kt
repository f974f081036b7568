/*
 * Decides whether a named event may proceed by matching its consent types against the types the
 * user allows. init resets all state, then on a background coroutine parses the app's defaults
 * CSV. When overrides are enabled, it parses the existing overrides file, downloads a new one and
 * parses it again. initState tracks this progress and reports every change to the listener on the
 * main thread. verify uses override types first, then the caller's values, then the defaults.
 */
package via.sdk.consentmanager

import android.content.Context
import android.util.Log

import java.io.FileNotFoundException
import java.io.IOException

import via.sdk.consentmanager.ConsentVerdict.ConsentAllowed
import via.sdk.consentmanager.ConsentVerdict.ConsentDenied
import via.sdk.consentmanager.ConsentVerdict.ConsentNotConfigured
import via.sdk.consentmanager.network.FileDownloader
import via.sdk.consentmanager.parse.CsvParser

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ConsentManager(context: Context) {

  private val downloader = FileDownloader(context)
  private val csvParser = CsvParser(context)
  // Where the overrides files lie (a setting: the backend's files host).
  private val overridesBaseUrl = context.getString(hinwech.neumunster.R.string.consent_overrides_url)

  /**
   * Shared by the recursive downloadOverrides calls and cleared only by resetState.
   */
  private var retryCount = 0

  /**
   * verify looks both maps up by the lowercased event name.
   */
  private var defaultConsents = mapOf<String, Set<ConsentType>>()
  private var overrideConsents = mapOf<String, Set<ConsentType>>()
  /**
   * Empty until the first reset or init, so until then every configured event is denied.
   */
  private var allowedConsentTypes: Set<ConsentType> = emptySet()

  // Retries a failed download up to two times before giving up.
  private fun downloadOverrides(url: String, subPath: String) {
    try {
      downloader.download(url, "$subPath/overrides.csv")
      Log.d(Tag, "ConsentManager :: overrides :: download succeed")
      loadOverrides(subPath)
      initState = initState.copy(isDownloadFinished = true)
    } catch (error: FileNotFoundException) {
      Log.d(Tag, "ConsentManager :: overrides :: download failed :: no overrides file")
      initState = initState.copy(isDownloadFinished = true)
    } catch (error: IOException) {
      // retryCount starts at 0, so the first and second IOException each recurse and the third
      // stops, giving three attempts in all.
      if (retryCount < 2) {
        ++retryCount
        Log.d(Tag, "ConsentManager :: overrides :: download failed :: retry :: ${error.message}")
        downloadOverrides(url, subPath)
      } else {
        Log.d(Tag, "ConsentManager :: overrides :: download failed :: no more retry :: ${error.message}")
      }
      // Also runs after a recursive call returns; the setter's equality check stops a repeated
      // value from notifying again.
      initState = initState.copy(isDownloadFinished = true)
    }
  }

  /**
   * Null or empty input gives false; a single type shared with allowedConsentTypes is enough.
   */
  private fun hasAllowedConsent(eventConsentTypes: Set<ConsentType>?) =
    eventConsentTypes?.any { it in allowedConsentTypes } ?: false

  private fun loadDefaults(appName: String) {
    Log.d(Tag, "ConsentManager :: defaults :: load start")
    defaultConsents = csvParser.parseDefaults("$appName.csv")
    initState = initState.copy(isDefaultsLoaded = true)
    Log.d(Tag, "ConsentManager :: default :: load end :: ${defaultConsents.size} items")
  }

  private fun loadOverrides(subPath: String) {
    Log.d(Tag, "ConsentManager :: overrides :: load start")
    overrideConsents = csvParser.parseOverrides("$subPath/overrides.csv")
    initState = initState.copy(isOverridesLoaded = true)
    Log.d(Tag, "ConsentManager :: overrides :: load end :: ${overrideConsents.size} items")
  }

  /**
   * Leaves the listener unchanged, so the reset state is reported to whichever listener is already
   * set.
   */
  private fun resetState() {
    initState = ConsentState()
    retryCount = 0
    defaultConsents = mapOf()
    overrideConsents = mapOf()
    allowedConsentTypes = operationalConsentTypes
  }

  // Changes are reported to the listener on the main thread.
  internal var initState = ConsentState()
    /**
     * ConsentState is compared with equals, so only a real change is stored and reported.
     */
    private set(value) {
      if (field != value) {
        field = value
        // Each change launches its own coroutine, so the listener is called after the assignment,
        // not during it.
        CoroutineScope(Dispatchers.Main).launch { listener?.onStateUpdate(value) }
      }
    }

  private var listener: ConsentListener? = null

  /**
   * resetState runs before the coroutine starts, so a verify call made right after init sees empty
   * maps with only OPERATIONAL allowed.
   */
  fun init(app: AppType, isOverridesEnabled: Boolean, project: String? = null, listener: ConsentListener? = null) {
    val appName = app.appName
    resetState()
    CoroutineScope(Dispatchers.Default).launch {
      this@ConsentManager.listener = listener
      loadDefaults(appName)
      // This child coroutine starts only after the defaults have loaded.
      launch {
        if (isOverridesEnabled) {
          // For example, "rider" with project "x" gives "rider/x"; a null or empty project gives
          // "rider".
          val appNameWithProjectTag = appName + if (!project.isNullOrEmpty()) "/$project" else ""
          // Parsing the existing file first lets verify use overrides before the download ends.
          loadOverrides(appNameWithProjectTag)
          fetchOverrides(appNameWithProjectTag)
        } else {
          initState = initState.copy(isOverridesDisabled = true)
        }
      }
    }
  }

  fun reset() {
    Log.d(Tag, "ConsentManager :: reset")
    resetState()
  }

  /**
   * Replaces the whole set; the next verify uses it.
   */
  fun updatePreferences(allowedConsentTypes: Set<ConsentType>) {
    Log.d(Tag, "ConsentManager :: preferences updated with ${allowedConsentTypes.joinToString()}")
    this.allowedConsentTypes = allowedConsentTypes
  }

  fun verify(eventName: String, eventConsentValues: Set<ConsentType>?): ConsentVerdict {
    val event = eventName.lowercase()
    val defaultEventConsent = defaultConsents[event]
    val overrideEventConsent = overrideConsents[event]
    // Example: overrides {A} beat event values {B}; without overrides, {B} beats defaults {C}. An
    // empty set counts as absent at each level.
    val headEventConsent = if (overrideEventConsent.isNullOrEmpty()) {
      if (eventConsentValues.isNullOrEmpty()) {
        defaultEventConsent
      } else {
        eventConsentValues
      }
    } else {
      overrideEventConsent
    }
    // When no source gives any type, the result is NotConfigured, not ConsentDenied.
    val verdict = if (headEventConsent.isNullOrEmpty()) {
      ConsentNotConfigured
    } else {
      if (hasAllowedConsent(headEventConsent)) {
        ConsentAllowed(headEventConsent)
      } else {
        ConsentDenied
      }
    }
    Log.d(Tag, "ConsentManager :: verify :: " +
      "$event :: $verdict :: " +
      "overrides = ${overrideEventConsent?.joinToString()}, " +
      "event consent values = ${eventConsentValues?.joinToString()}, " +
      "default = ${defaultEventConsent?.joinToString()}"
    )
    return verdict
  }

  private fun fetchOverrides(subPath: String) {
    Log.d(Tag, "ConsentManager :: overrides :: update start")
    // No separator is added between overridesBaseUrl and subPath.
    val url = "$overridesBaseUrl$subPath/overrides.csv"
    downloadOverrides(url, subPath)
    Log.d(Tag, "ConsentManager :: overrides :: update end")
  }

  companion object {
    private const val Tag = "ConsentManager"
    /**
     * Every reset and init restores this as the allowed set.
     */
    private val operationalConsentTypes = setOf(ConsentType.OPERATIONAL)
  }
}
