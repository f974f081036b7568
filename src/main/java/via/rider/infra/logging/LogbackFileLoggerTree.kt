package via.rider.infra.logging

import android.os.Looper
import android.util.Log
import ch.qos.logback.classic.AsyncAppender
import ch.qos.logback.classic.Level
import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.rolling.RollingFileAppender
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy
import ch.qos.logback.core.util.FileSize
import org.slf4j.LoggerFactory
import timber.log.Timber
import java.io.File
import java.util.concurrent.atomic.AtomicReference

/**
 * Implementation of [Timber.Tree] that logs messages based on the Logback framework,
 * enabling file storage for logs and configuring rolling, message formats and retention times.
 * That keeps logs in the device.
 *
 * @param logsDirPath value that can be used as Desired path for logs directory parent
 * @param logsRetentionPeriodDays value that can be used as Number of days that log files will be held in the archive directory
 */
class LogbackFileLoggerTree(
    private val logsDirPath: String,
    private val logsRetentionPeriodDays: Int
) :
    Timber.Tree() {

    private val loggerRef = AtomicReference<Logger>()

    init {
        initLogbackLogger()
    }

    private fun initLogbackLogger() {
        val directory = File(logsDirPath)

        // If the folder cannot be created, setup stops here and loggerRef stays null, so log()
        // drops every message without error.
        if (directory.exists() == false && directory.mkdirs() == false) {
            Timber.tag("LogbackFileLogger").e("unable to create logs folder")
            return
        }

        val loggerContext = LoggerFactory.getILoggerFactory() as LoggerContext
        // reset() clears all existing configuration of the shared Logback context, not just this
        // logger's.
        loggerContext.reset()

        val rollingFileAppender =
            RollingFileAppender<ILoggingEvent>()
        rollingFileAppender.isAppend = true
        rollingFileAppender.context = loggerContext

        // Set current log file name
        rollingFileAppender.file = "$logsDirPath/$CURRENT_LOG_FILE_NAME"

        val timeBasedRollingPolicy = TimeBasedRollingPolicy<ILoggingEvent>()
        timeBasedRollingPolicy.fileNamePattern =
            "$logsDirPath/$ARCHIVE_DIR_NAME/$ARCHIVE_LOG_FILE_NAME_PATTERN"
        timeBasedRollingPolicy.maxHistory = logsRetentionPeriodDays
        timeBasedRollingPolicy.setParent(rollingFileAppender)
        timeBasedRollingPolicy.context = loggerContext
        timeBasedRollingPolicy.setTotalSizeCap(FileSize.valueOf(TOTAL_SIZE_CAP))
        // Archives older than logsRetentionPeriodDays, or beyond 500MB in total, are deleted at
        // every start, not only when the file next rolls.
        timeBasedRollingPolicy.isCleanHistoryOnStart = true
        timeBasedRollingPolicy.start()

        val patternLayoutEncoder = PatternLayoutEncoder()

        patternLayoutEncoder.pattern = LOGBACK_LOG_PATTERN
        patternLayoutEncoder.context = loggerContext
        patternLayoutEncoder.start()

        // The appender needs its policy and encoder attached before start().
        rollingFileAppender.rollingPolicy = timeBasedRollingPolicy
        rollingFileAppender.encoder = patternLayoutEncoder
        rollingFileAppender.start()

        // Encapsulate file appender for optimizing file IO associated with logging, we won't block the main thread for logs
        val fileAsyncAppender = AsyncAppender()
        fileAsyncAppender.context = loggerContext
        fileAsyncAppender.addAppender(rollingFileAppender)
        fileAsyncAppender.start()

        val logbackLogger =
            LoggerFactory.getLogger("LogbackFileLogger") as Logger
        logbackLogger.let {
            // log() only ever calls info(), so this threshold lets every message through; the V/
            // to WTF/ prefix carries the real priority.
            it.level = Level.INFO
            it.addAppender(fileAsyncAppender)
        }

        loggerRef.set(logbackLogger)
    }

    companion object {
        private const val CURRENT_LOG_FILE_NAME = "log_today.txt"
        private const val ARCHIVE_LOG_FILE_NAME_PATTERN = "log_%d{yyyy-MM-dd}.txt"
        private const val ARCHIVE_DIR_NAME = "archive"

        private const val TOTAL_SIZE_CAP = "500MB"
        private const val LOGBACK_LOG_PATTERN = "%d{HH:mm:ss:SSS} %msg"

        private val PRIORITY_TO_MSG_PREFIX = mapOf(
            Log.VERBOSE to "V/",
            Log.DEBUG to "D/",
            Log.INFO to "I/",
            Log.WARN to "W/",
            Log.ERROR to "E/",
            Log.ASSERT to "WTF/"
        )
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // A priority outside the map gets no prefix instead of failing.
        val messageWithPrefix = PRIORITY_TO_MSG_PREFIX[priority] ?: ""

        // The main thread prints as "ui" and other threads print their numeric id, both padded to
        // six characters so the columns line up.
        val threadName = if (Looper.myLooper() == Looper.getMainLooper()) {
            "ui"
        } else {
            Thread.currentThread().id.toString()
        }.padStart(6)

        // A written line looks like "12:03:04:005     ui E/Tag : boom".
        loggerRef.get()
            ?.info("${threadName} ${messageWithPrefix}${tag ?: ""} : ${message}\n")
    }

}
