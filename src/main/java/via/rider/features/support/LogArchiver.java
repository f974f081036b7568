/*
 * Packs the app's log files into a password-protected AES zip in the cache directory, keeps it
 * within a byte budget, and returns the zip's path. compressLogs drives the steps. It gathers
 * every file under the logs directory, newest first, then removes earlier archives from the cache,
 * names a new archive and hands the list to zipLogFiles. zipLogFiles adds whole files until the
 * next one would overflow the budget. It then adds only the tail of that file and stops. Any
 * failure is logged and reported, and compressLogs returns null instead of throwing.
 */
package via.rider.features.support;

import android.app.Application;
import android.os.Build;

import androidx.annotation.Nullable;

import de.idyl.winzipaes.AesZipFileEncrypter;
import de.idyl.winzipaes.impl.AESEncrypterBC;

import io.sentry.instrumentation.file.SentryFileReader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.logging.ViaLogger;
import com.pelvevan.rider.secrets.rider_app.log.ZipSecretsProvider;

public class LogArchiver {

    private static final ViaLogger logger = ViaLogger.getLogger(LogArchiver.class);
    private final Application application;

    public LogArchiver(Application application) {
        this.application = application;
    }

    /**
     * Removes regular files named logs*.zip, which covers every name buildArchiveName produces.
     * Any exception is rethrown wrapped, so compressLogs aborts before writing a new archive.
     */
    private void deleteOldLogArchives(File cacheDir) throws Exception {
        try {
            FilenameFilter filter = (dir, name) -> name.startsWith("logs") && name.endsWith(".zip");
            File[] filesToDelete = cacheDir.listFiles(filter);
            for (File file : filesToDelete) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            throw new Exception("deleteOldLogsArchives failed", e);
        }
    }

    /**
     * Recurses into subdirectories and flattens their files into one list. A directory that cannot
     * be listed contributes nothing. Sorting by last-modified time, newest first, makes the byte
     * budget cut off the oldest logs.
     */
    private List<File> listLogFiles(File directory) {
        List<File> logFiles = new ArrayList<>();
        File[] files = directory.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    logFiles.addAll(listLogFiles(file));
                } else {
                    logFiles.add(file);
                }
            }
        }
        logFiles.sort((f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
        return logFiles;
    }

    /**
     * Initialises the AES encrypter with the password before handing it to a writer that creates
     * the zip at destinationFile.
     */
    private AesZipFileEncrypter createZipWriter(String destinationFile, String password) throws IOException {
        AESEncrypterBC zipAESConfig = new AESEncrypterBC();
        zipAESConfig.init(password, 0);
        AesZipFileEncrypter zipWriter = new AesZipFileEncrypter(destinationFile, zipAESConfig);
        return zipWriter;
    }

    /**
     * Keeps the last lines whose encoded size, each counted with a line separator, totals at most
     * maxBytes. Before each line is appended, the oldest lines are dropped until it fits. Example
     * with maxBytes 10 and lines of 4, 4 and 6 bytes: after two lines the total is 8, the third
     * would make 14, so the first is dropped and the total becomes 10. A single line longer than
     * maxBytes is never kept and clears everything kept before it.
     */
    private InputStream readTailOfFile(File file, long maxBytes) throws IOException {
        long currentSize = 0;
        LinkedList<String> outputLines = new LinkedList<>();

        // Keep the most recent lines that fit within maxBytes.
        try (BufferedReader reader = new BufferedReader(new SentryFileReader(file))) {
            String currentLine;
            while ((currentLine = reader.readLine()) != null) {
                byte[] lineBytes = (currentLine + System.lineSeparator()).getBytes();

                while (!outputLines.isEmpty() && currentSize + lineBytes.length > maxBytes) {
                    currentSize -= (outputLines.removeFirst() + System.lineSeparator()).getBytes().length;
                }

                if (currentSize + lineBytes.length <= maxBytes) {
                    outputLines.add(currentLine);
                    currentSize += lineBytes.length;
                }
            }
        }

        // Return the tail of the file as an InputStream
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        for (String line : outputLines) {
            byteStream.write((line + System.lineSeparator()).getBytes());
        }

        return new ByteArrayInputStream(byteStream.toByteArray());
    }

    private String buildArchiveName() {
        // Format: logs_<time>_<version>_<sdk>_<model>.zip

        String logsFileName = "logs_" + Instant.now().truncatedTo(ChronoUnit.MINUTES).toString() + "_";
        String versionCode = "4.30.0(19098)_";
        String osVersion = Build.VERSION.SDK_INT + "_";
        // Runs of whitespace become one underscore and the text is lower-cased, so a model "Abc
        // X1" gives abc_x1.
        String deviceName = Build.MODEL.replaceAll("\\s+", "_").toLowerCase();

        return logsFileName + versionCode + osVersion + deviceName + ".zip";
    }

    /**
     * Adds files in list order and keeps a running total of the bytes taken. Example with a 30 MB
     * budget and files of 20 MB and 15 MB: the first file is added whole, which leaves 10 MB. Only
     * the last 10 MB of lines from the second file are added, and the loop stops.
     */
    private void zipLogFiles(String logsRootPath, List<File> logFiles, String destinationFile, long maxLogSizeBytes) throws Exception {
        logger.info("zip(); files: " + logFiles + "; maxBytes: " + maxLogSizeBytes);
        AesZipFileEncrypter zipWriter = null;
        ZipSecretsProvider zipSecretsProvider = new ZipSecretsProvider();
        String password = zipSecretsProvider.getLogSecrets().getPassword();

        try {
            zipWriter = createZipWriter(destinationFile, password);

            long estimatedSize = 0;
            for (File file : logFiles) {
                if (estimatedSize >= maxLogSizeBytes) {
                    break;
                }

                long fileSize = file.length();
                // Every path from listLogFiles starts with this root, so the entry name is the
                // path below it, keeping its leading slash, e.g. /app.log.
                String relativePath = file.getAbsolutePath().substring(logsRootPath.length());

                if (fileSize + estimatedSize > maxLogSizeBytes) {
                    long tempMaxLogSizeBytes = maxLogSizeBytes - estimatedSize;
                    logger.info("taking up to " + tempMaxLogSizeBytes + " bytes from file: " + file.getPath());

                    try (InputStream fileStream = readTailOfFile(file, tempMaxLogSizeBytes)) {
                        zipWriter.add(relativePath, fileStream, password);
                    }
                    break; // Stop processing after limiting this file
                } else {
                    logger.info("taking the entire file: " + file.getPath());
                    zipWriter.add(file, relativePath, password);
                    estimatedSize += fileSize;
                }
            }
        } catch (Exception e) {
            throw new Exception("zip failed", e);

        } finally {
            // Closing in finally finalises or releases the archive even when adding fails. An
            // exception thrown here replaces any earlier one.
            if (zipWriter != null) {
                try {
                    zipWriter.close();
                } catch (IOException ex) {
                    throw new Exception("zip close failed", ex);
                }
            }
        }
    }

    @Nullable
    public String compressLogs() {
        logger.info("compressLogs()");
        try {
            // The budget counts uncompressed bytes taken from log files: 30 * 1024 * 1024 =
            // 31,457,280.
            long maxLogSizeBytes = 30 * 1024 * 1024; // 30MB
            String logsDirectory = application.getFilesDir() + "/logs";
            File cacheDir = application.getCacheDir();

            List<File> logFiles = listLogFiles(new File(logsDirectory));
            // Old archives are deleted before the new one is written, because the delete filter
            // would match the new archive too.
            deleteOldLogArchives(cacheDir);
            File destinationFile = new File(cacheDir, buildArchiveName());

            zipLogFiles(logsDirectory, logFiles, destinationFile.getAbsolutePath(), maxLogSizeBytes);

            return destinationFile.getAbsolutePath();
        } catch (Exception e) {
            logger.error("compressLogs failed", e);
            ExceptionHandlerWrapper.getInstance().logException(e);
        }

        return null;
    }
}
