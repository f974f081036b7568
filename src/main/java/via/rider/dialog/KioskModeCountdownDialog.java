/*
 * Shows a kiosk-mode countdown dialog that the user cannot cancel, for one of two cases:
 * inactivity or after a booking. The dialog type supplies string resources for the title, the
 * message and two buttons. onCreate binds the views, fills the texts, places a blurred snapshot of
 * the activity's screen behind the content, and then starts a once-per-second chain that rewrites
 * the message with the seconds left. Ticks depend on messageView already being bound, so the
 * countdown must start after the views are found. Either button notifies the listener and
 * dismisses the dialog, and dismiss also disposes the countdown so that no tick touches a closed
 * dialog.
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import hinwech.neumunster.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import via.rider.activities.MapActivity;
import via.rider.components.CustomTextView;
import via.rider.components.CustomTypefaceSpan;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.BitmapBlurUtils;
import via.rider.util.FontUtils;
import via.rider.util.PhotoUtils;

public class KioskModeCountdownDialog extends Dialog implements View.OnClickListener
{
    private static final ViaLogger logger = ViaLogger.getLogger(KioskModeCountdownDialog.class);

    /**
     * Picks the string resources in updateTexts and the message template that every countdown tick
     * uses.
     */
    private KioskDialogType dialogType;

    private CustomTextView titleView;
    private CustomTextView messageView;
    private CustomTextView positiveButton;
    private CustomTextView negativeButton;
    private ImageView blurredScreenView;

    private Activity activity;
    private CountdownListener listener;
    /**
     * Handle to the running countdown. startCountdown sets it, and dismiss disposes and clears it.
     */
    private io.reactivex.disposables.Disposable countdownSubscription;
    /**
     * Starting value of the countdown. Each tick shows totalSeconds minus the tick value.
     */
    private int totalSeconds;

    /**
     * Each constant holds four string resource ids in the order title, message, positive button,
     * negative button. An id of -1 hides the title or message, or leaves the button with its
     * layout text.
     */
    public enum KioskDialogType
    {
        INACTIVITY(
                R.string.kiosk_mode_inactivity_title,
                R.string.kiosk_mode_inactivity_message,
                R.string.kiosk_mode_inactivity_btn_positive,
                R.string.kiosk_mode_inactivity_btn_negative
        ),
        AFTER_BOOKING(
                R.string.kiosk_mode_after_booking_title,
                R.string.kiosk_mode_after_booking_message,
                R.string.kiosk_mode_after_booking_btn_positive,
                R.string.kiosk_mode_after_booking_btn_negative
        );

        private int titleId;
        private int messageId;
        private int positiveButtonId;
        private int negativeButtonId;

        KioskDialogType(int titleId, int messageId, int positiveButtonId, int negativeButtonId)
        {
            this.titleId = titleId;
            this.messageId = messageId;
            this.positiveButtonId = positiveButtonId;
            this.negativeButtonId = negativeButtonId;
        }

        public int getMessageId()
        {
            return messageId;
        }

        public int getNegativeButtonId()
        {
            return negativeButtonId;
        }

        public int getPositiveButtonId()
        {
            return positiveButtonId;
        }

        public int getTitleId()
        {
            return titleId;
        }
    }

    /**
     * Both callbacks run before the dialog dismisses itself on a button click.
     */
    public interface CountdownListener
    {
        void onPositiveClick();

        void onNegativeClick();
    }


    public KioskModeCountdownDialog(@NonNull Activity activity, KioskDialogType dialogType, int totalSeconds, CountdownListener listener)
    {
        // A MapActivity host gets the map blurred theme, and every other activity gets the default
        // announcement theme.
        super(activity, activity instanceof MapActivity ? R.style.MapBlurredAnnouncementDialogTheme : R.style.DefaultAnnouncementDialogTheme);
        this.activity = activity;
        this.listener = listener;
        this.totalSeconds = totalSeconds;
        this.dialogType = dialogType;
    }

    /**
     * The message set here is the raw template without a time. The first countdown tick replaces
     * it with the formatted text.
     */
    private void updateTexts()
    {
        if (dialogType.getTitleId() != -1)
        {
            titleView.setText(activity.getString(dialogType.getTitleId()));
            titleView.setVisibility(View.VISIBLE);
        }
        else
        {
            titleView.setVisibility(View.GONE);
        }

        if (dialogType.getMessageId() != -1)
        {
            messageView.setText(activity.getString(dialogType.getMessageId()));
            messageView.setVisibility(View.VISIBLE);
        }
        else
        {
            messageView.setVisibility(View.GONE);
        }

        if (dialogType.getPositiveButtonId() != -1)
        {
            positiveButton.setText(activity.getString(dialogType.getPositiveButtonId()));
        }

        if (dialogType.getNegativeButtonId() != -1)
        {
            negativeButton.setText(activity.getString(dialogType.getNegativeButtonId()));
        }

        // Uses the regular weight when there is no title and the light weight when a title sits
        // above the message.
        messageView.setTypeface(FontUtils.getTypeface(activity, activity.getResources().getString(dialogType.getTitleId() == -1 ? R.string.typeface_regular : R.string.typeface_light)));

    }

    /**
     * Example: with totalSeconds 30, tick 5 gives 25 and tick 31 gives -1.
     */
    private Long secondsRemaining(Long t1) throws Exception
    {
        return totalSeconds - t1;
    }

    /**
     * Captures the activity's content view and shrinks it to a quarter in each dimension before
     * blurring, so 1080x1920 becomes 270x480. It then tints the result with the kiosk background
     * color and shows it behind the dialog. If the capture is null, the image view keeps what the
     * layout gives it.
     */
    private void blurBackground()
    {
        Bitmap screenBitmap = PhotoUtils.getViewBitmap(activity.findViewById(android.R.id.content));
        if (screenBitmap != null)
        {
            Bitmap scaledScreenBitmap = Bitmap.createScaledBitmap(screenBitmap, (int) (screenBitmap.getWidth() / 4f), (int) (screenBitmap.getHeight() / 4f), true);

            // Blur the bitmap
            Bitmap blurredBitmap = BitmapBlurUtils.blurBitmap(getContext(), scaledScreenBitmap, 10);

            // Drawing the color on a canvas over the blurred bitmap tints that bitmap in place.
            Canvas canvas = new Canvas(blurredBitmap);
            canvas.drawColor(ContextCompat.getColor(getContext(), R.color.kiosk_dialog_background));

            blurredScreenView.setImageBitmap(blurredBitmap);

            // The full-size capture is no longer needed once the scaled copy exists.
            screenBitmap.recycle();
        }
    }

    private void startCountdown()
    {
        // The chain is called with 0, 1 second and the main-thread scheduler, which
        // showRemainingSeconds relies on because it changes views. Each value goes through
        // secondsRemaining, and the >= 0 check keeps negative counts from reaching the display.
        // Reaching zero does not close the dialog here.
        countdownSubscription = io.reactivex.Observable.interval(0L, 1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .map(t1 -> secondsRemaining(t1))
                .takeWhile(remaining -> remaining >= 0)
                .doOnNext(this::showRemainingSeconds)
                .subscribe();
    }

    @Override
    public void dismiss()
    {
        // Disposal follows super.dismiss, so a button click and an outside dismiss both stop the
        // ticks. Nulling the field makes a second dismiss skip this block.
        super.dismiss();
        if (countdownSubscription != null && !countdownSubscription.isDisposed())
        {
            countdownSubscription.dispose();
            countdownSubscription = null;
        }
    }

    /**
     * Formats the count with at least two digits, so 7 becomes "07" and 25 stays "25", and inserts
     * it into the type's template. Only the number is styled, in bold and the app dark color. The
     * template is chosen by type directly, not through getMessageId. A null count leaves the
     * message unchanged.
     */
    public void showRemainingSeconds(Long seconds)
    {
        if (seconds != null)
        {
            String time = new DecimalFormat("00").format(seconds.longValue());
            String messageText = getContext().getString(dialogType == KioskDialogType.AFTER_BOOKING ? R.string.kiosk_mode_after_booking_message : R.string.kiosk_mode_inactivity_message, time);

            SpannableStringBuilder spannableString = new SpannableStringBuilder(messageText);
            // indexOf finds the first place the number appears, and timeEnd adds its length. For
            // example, "07" at index 12 gives a span from 12 to 14.
            int timeStart = messageText.indexOf(time);
            int timeEnd = timeStart + time.length();

            Typeface helvBlackFont = FontUtils.getTypefaceByResource(activity, R.string.typeface_bold);
            CustomTypefaceSpan font = new CustomTypefaceSpan(helvBlackFont);
            spannableString.setSpan(font, timeStart, timeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int mainColor = ContextCompat.getColor(activity, R.color.colorAppDark);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mainColor);
            spannableString.setSpan(foregroundColorSpan, timeStart, timeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            messageView.setText(spannableString);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Other view ids are ignored. Both branches notify first and then dismiss, which also ends
        // the countdown.
        switch (v.getId())
        {
            case R.id.btnPositive:
                if (listener != null)
                {
                    listener.onPositiveClick();
                }
                dismiss();
                break;
            case R.id.btnNegative:
                if (listener != null)
                {
                    listener.onNegativeClick();
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Neither an outside touch nor the back key closes the dialog. Only the two buttons or an
        // outside dismiss call do.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        setContentView(R.layout.user_inactivity_dialog);

        blurredScreenView = findViewById(R.id.ivBlurredScreen);
        titleView = findViewById(R.id.tvTitle);
        messageView = findViewById(R.id.tvMessage);
        positiveButton = findViewById(R.id.btnPositive);
        negativeButton = findViewById(R.id.btnNegative);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        // Order matters: texts first, then the snapshot of the activity, then the countdown whose
        // ticks overwrite the message.
        updateTexts();
        blurBackground();
        startCountdown();
    }
}
