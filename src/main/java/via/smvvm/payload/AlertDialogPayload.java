/*
 * Holds the texts and the cancelable flag of an alert dialog; each text getter resolves through
 * text(), which prefers a literal string over a resource id, so callers pass in the Resources to
 * read from.
 */
package via.smvvm.payload;

import android.content.res.Resources;

/**
 * The texts of an alert dialog, each given as text or as a string resource (0: none).
 */
public class AlertDialogPayload {
    private final String title;
    private final int titleRes;
    private final String message;
    private final int messageRes;
    private final int positiveButtonTextRes;
    private final int negativeButtonTextRes;
    private final boolean cancelable;

    public AlertDialogPayload(String title, int titleRes, String message, int messageRes, int positiveButtonTextRes,
                              int negativeButtonTextRes, boolean cancelable) {
        this.title = title;
        this.titleRes = titleRes;
        this.message = message;
        this.messageRes = messageRes;
        this.positiveButtonTextRes = positiveButtonTextRes;
        this.negativeButtonTextRes = negativeButtonTextRes;
        this.cancelable = cancelable;
    }

    /**
     * Literal text wins; otherwise a non-zero resource id is looked up, and with neither the
     * result is null, e.g. a null title with titleRes 0 gives a null title.
     */
    private static String text(Resources resources, String text, int res) {
        return text != null ? text : res != 0 ? resources.getString(res) : null;
    }

    public String getTitleByResource(Resources resources) {
        return text(resources, title, titleRes);
    }

    public String getMessageByResource(Resources resources) {
        return text(resources, message, messageRes);
    }

    public String getPositiveButtonTextByResource(Resources resources) {
        // Button texts exist only as resources, so an id of 0 means the button has no text.
        return text(resources, null, positiveButtonTextRes);
    }

    public String getNegativeButtonTextByResource(Resources resources) {
        return text(resources, null, negativeButtonTextRes);
    }

    public boolean isCancelable() {
        return cancelable;
    }
}
