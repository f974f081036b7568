package via.rider.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomTypefaceSpan;

/**
 * Static string, number and stream helpers; the only state is one shared formatter and two public
 * arrays.
 */
@Deprecated
public class TextUtil {

    /**
     * The "0.00" pattern always prints two fraction digits, so 3.5 becomes "3.50" and 2 becomes
     * "2.00".
     */
    private static final DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    public static int[] defaultPercentages = {90, 90, 90, 90, 90, 80, 70, 60, 50};
    public static int[] textSizes = {14, 14, 12, 9, 7, 6, 5};

    /**
     * Converts a string to title case format, handling multi-word strings, special characters
     * (such as `_`), and dynamic length input. Returns a string where the first character
     * of each word is capitalized, and all subsequent characters are lowercase.
     *
     * @param s The input string to be formatted.
     * @return The title-cased version of the input string.
     */
    public static String toTitleCase(String s) {
        // Remove \t \n \f \r spaces, replace _ with " " and split the string to multiple strings
        String trimmed = s.replace("_", " ").trim().toLowerCase(Locale.US);
        // Splits on runs of whitespace, so "HELLO_world  foo" gives three words and becomes "Hello
        // World Foo".
        String[] words = trimmed.split("\\s+");

        StringBuilder ret = new StringBuilder();

        for (String word : words) {
            // An empty or all-whitespace input splits into one empty word; returning here keeps
            // substring(0, 1) from throwing on it.
            if (word.equals("")) {
                return ret.toString();
            }
            ret.append(word.substring(0, 1).toUpperCase(Locale.US));
            ret.append(word.substring(1));
            ret.append(" ");
        }

        // Drops the space appended after the last word.
        return ret.toString().trim();
    }

    /**
     * Formats a double value to a string with two decimal places.
     *
     * @param dv a value to convert
     * @return a decimal string with two decimal places.
     */
    public static String formatTwoDecimals(double dv) {
        return twoDecimalFormat.format(dv);
    }

    /**
     * Encodes a given value into a Base64-encoded string.
     *
     * @param data any data to convert to a String
     * @return a Base64 encoded representation of the input, or null if an exception occurs.
     */
    public static String base64Encode(Object data) {
        try {
            // NO_WRAP keeps the result on one line with no trailing newline. A null data makes
            // toString() throw, which the catch turns into null.
            return Base64.encodeToString(data.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets a CustomTypefaceSpan with the first font on the entire text, then for each non-empty
     * string of the list sets a CustomTypefaceSpan with the second font on its first occurrence in the text.
     *
     * @param context          The application context
     * @param text             The text to be styled
     * @param wordsToHighlight The words or phrases to apply the second typeface to
     * @param fontResId        The font applied to the entire text
     * @param fontResId2       The font applied to the highlighted words
     * @return The styled SpannableStringBuilder
     */
    public static SpannableStringBuilder applyTypefaceSpans(@NonNull Context context,
                                                            String text,
                                                            List<String> wordsToHighlight,
                                                            int fontResId,
                                                            int fontResId2) {
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(text);
        // The base span covers the whole text; the highlight spans are added afterwards over parts
        // of it.
        spannableBuilder.setSpan(new CustomTypefaceSpan(FontUtils.getTypeface(context, fontResId)), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        if (wordsToHighlight != null && !wordsToHighlight.isEmpty()) {
            for (String word : wordsToHighlight) {
                if (!TextUtils.isEmpty(word)) {
                    // The match is case-sensitive, and only the first occurrence gets the second
                    // font.
                    int indexOf = text.indexOf(word);
                    if (indexOf >= 0) {
                        spannableBuilder.setSpan(new CustomTypefaceSpan(FontUtils.getTypeface(context, fontResId2)), indexOf, word.length() + indexOf, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }

        return spannableBuilder;
    }

    /**
     * Converts an amount given in hundredths to whole units, with two decimal places unless the amount is whole.
     *
     * @param amount an integer representing the amount in hundredths
     * @return a formatted string
     */
    public static String formatAmount(int amount) {
        String subTotalString;
        if (amount > 0) {
            // Whole amounts drop the decimals: 1500 gives "15", while 1550 gives "15.50".
            if (amount % 100 == 0) {
                subTotalString = String.valueOf(amount / 100);
            } else {
                subTotalString = twoDecimalFormat.format(amount / 100.0);
            }
        } else {
            // Zero and every negative amount render as "0".
            subTotalString = String.valueOf(0);
        }
        return subTotalString;
    }


    /**
     * Reads the contents of a raw resource file and returns it as a string.
     *
     * @param resourceId The ID of the raw resource to read.
     * @return The contents of the raw resource as a string, or null if an I/O error occurs.
     */
    @Nullable
    public static String readRawResource(@RawRes int resourceId) {
        // Resources come from the application instance, not from a caller's context.
        try (final InputStream inputStream = ViaRiderApplication.getInstance2().getResources().openRawResource(resourceId)) {
            return readStreamAsString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the contents of a raw resource input stream and returns it as a string.
     *
     * @param inputStream The input stream from which to read the contents.
     * @return The contents of the input stream as a string.
     * @throws IOException If an I/O error occurs while reading from the input stream.
     */
    public static String readStreamAsString(@NonNull InputStream inputStream) throws IOException {
        byte[] bytes = readStreamBytes(inputStream);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] readStreamBytes(InputStream inputStream) throws IOException {
        // available() only sizes the initial buffer, with a floor of 32 bytes. The loop reads
        // until end of stream whatever available() reported.
        ByteArrayOutputStream os = new ByteArrayOutputStream(Math.max(32, inputStream.available()));
        int i;
        byte[] buffer = new byte[8192];
        while ((i = inputStream.read(buffer)) != -1) {
            os.write(buffer, 0, i);
        }
        return os.toByteArray();
    }

}
