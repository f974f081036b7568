package via.rider.infra.logging

import android.util.Log
import timber.log.Timber
import kotlin.jvm.JvmStatic

/**
 * class that wrap Timber logging abilities
 *
 */
class ViaLogger private constructor(private val className: String) {
    /**
     * The tag is set on every call because a Timber tag applies only to the next log call.
     */
    fun debug(msg: String?) {
        Timber.tag(className).d(msg)
    }

    fun error(msg: String?) {
        Timber.tag(className).e(msg)
    }

    fun info(msg: String?) {
        Timber.tag(className).i(msg)
    }

    fun verbose(msg: String?) {
        Timber.tag(className).v(msg)
    }

    fun warning(msg: String?) {
        Timber.tag(className).w(msg)
    }

    fun error(msg: String?, throwable: Throwable?) {
        // The stack trace is folded into the message text. A null throwable gives an empty trace.
        Timber.tag(className).e("%s, %s", msg, Log.getStackTraceString(throwable))
    }

    fun warning(msg: String?, throwable: Throwable?) {
        Timber.tag(className).w("%s, %s", msg, Log.getStackTraceString(throwable))
    }

    companion object {
        /**
         * Enable file logging with parameters: [logsDirPath], [logsRetentionPeriodDays]
         *
         *
         * Should be invoked once in application, for example, at startup
         *
         * @param logsDirPath value that can be used as Desired path for logs directory parent
         * @param logsRetentionPeriodDays value that can be used as Number of days that log files will be held in the archive directory
         */
        @JvmStatic
        fun enableFileLogging(logsDirPath: String, logsRetentionPeriodDays: Int) {
            // Each call plants one more tree and resets the shared Logback context.
            Timber.plant(LogbackFileLoggerTree(logsDirPath, logsRetentionPeriodDays))
        }

        @JvmStatic
        fun enableLogcatLogging() {
            Timber.plant(Timber.DebugTree())
        }

        /**
         * @param c the component performing logging operation.
         * @return [ViaLogger] based on c. Logger name will be the component class name without its package
         */
        @JvmStatic
        fun getLogger(c: Class<*>): ViaLogger {
            // If reading the name throws, lines are tagged "ViaLogger".
            val name = try {
                c.name
            } catch (e: Exception) {
                ViaLogger::class.java.simpleName
            }

            // remove path eg. com.example.somepkg.ClassName to ClassName
            return ViaLogger(name.substring(name.lastIndexOf('.') + 1))
        }
    }
}
