/*
 * Holds one public transport departure that Jackson builds from server JSON, plus display fields
 * the app fills in afterwards. The JsonCreator constructor stores the server fields, each read
 * from the JSON key named in its annotation. Call-to-action text, departure message, time zone,
 * day of week and line position are set later through setters marked JsonIgnore, so they stay null
 * or zero until a caller sets them. Times are kept in seconds and turned into milliseconds on
 * request, and a static helper maps the icon type to a drawable.
 */
package via.rider.frontend.entity.ride;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.concurrent.TimeUnit;

import hinwech.neumunster.R;

public class PublicTransportTimetableItem {
    @JsonProperty("header")
    @Nullable
    String mHeader;
    @JsonProperty("footer")
    String mFooter;

    @JsonProperty("icon_type")
    String mIconType;

    /**
     * Start time in seconds, since getFromTimestampInMillis multiplies it by one thousand;
     * getFromTimestamp and getFromTimestampLocal both return it unchanged.
     */
    @JsonProperty("from_ts")
    long mFromTimestampLocal;

    /**
     * End time in seconds, converted the same way by getToTimestampInMillis.
     */
    @JsonProperty("to_ts")
    long mToTimestampLocal;

    @JsonProperty("is_real_time")
    boolean mIsRealTime;

    @JsonProperty("line_color")
    private final String mLineColor;

    @JsonProperty("line_id")
    @Nullable
    private final String mLineId;

    @JsonProperty("stop_sequence_in_line")
    private final int mStopSequenceInLine;

    @JsonProperty("agency")
    private final String mAgency;

    /**
     * The constructor does not set this field or the four below it, so each keeps its Java default
     * (null or zero) until its setter runs.
     */
    @Nullable
    private String mCallToActionButtonText;

    @Nullable
    private String mDepartureMessage;

    private String mTimeZone;

    private String mDayOfWeek;
    private int mLinePosition;

    /**
     * Jackson calls this with each parameter taken from the JSON key named in its annotation.
     */
    @JsonCreator
    public PublicTransportTimetableItem(@JsonProperty("header") String header,
                                        @JsonProperty("footer") String footer,
                                        @JsonProperty("icon_type") String iconType,
                                        @JsonProperty("from_ts") long fromTimestamp,
                                        @JsonProperty("to_ts") long toTimestamp,
                                        @JsonProperty("should_show_select_button") boolean shouldShowSelectButton,
                                        @JsonProperty("select_button_text") String selectButtonText,
                                        @JsonProperty("select_button_hide_text") String selectButtonHideText,
                                        @JsonProperty("is_real_time") boolean isRealTime,
                                        @JsonProperty("line_color") String lineColor,
                                        @JsonProperty("line_id") String lineId,
                                        @JsonProperty("stop_sequence_in_line") int stopSequenceInLine,
                                        @JsonProperty("agency") String agency) {
        mHeader = header;
        mFooter = footer;
        mIconType = iconType;
        mFromTimestampLocal = fromTimestamp;
        mToTimestampLocal = toTimestamp;
        mIsRealTime = isRealTime;
        mLineColor = lineColor;
        mLineId = lineId;
        mStopSequenceInLine = stopSequenceInLine;
        mAgency = agency;
    }

    public String getAgency() {
        return mAgency;
    }

    @JsonIgnore
    public String getCallToActionButtonText() {
        return mCallToActionButtonText;
    }

    public String getDayOfWeek() {
        return mDayOfWeek;
    }

    @JsonIgnore
    public String getDepartureMessage() {
        return mDepartureMessage;
    }

    public String getFooter() {
        return mFooter;
    }

    public long getFromTimestamp() {
        return mFromTimestampLocal;
    }

    /**
     * Turns seconds into milliseconds, so a from_ts of 1500 gives 1500 * 1000 = 1,500,000.
     */
    public long getFromTimestampInMillis() {
        return mFromTimestampLocal * TimeUnit.SECONDS.toMillis(1);
    }

    public long getFromTimestampLocal() {
        return mFromTimestampLocal;
    }

    @Nullable
    public String getHeader() {
        return mHeader;
    }

    public String getIconType() {
        return mIconType;
    }

    public String getLineColor() {
        return mLineColor;
    }

    @Nullable
    public String getLineId() {
        return mLineId;
    }

    @JsonIgnore
    public int getLinePosition() {
        return mLinePosition;
    }

    public int getStopSequenceInLine() {
        return mStopSequenceInLine;
    }

    @JsonIgnore
    public String getTimeZone() {
        return mTimeZone;
    }

    /**
     * Same conversion as the start time, so a to_ts of 1800 gives 1,800,000.
     */
    public long getToTimestampInMillis() {
        return mToTimestampLocal * TimeUnit.SECONDS.toMillis(1);
    }

    public long getToTimestampLocal() {
        return mToTimestampLocal;
    }

    public boolean isRealTime() {
        return mIsRealTime;
    }

    @JsonIgnore
    public void setCallToActionButtonText(@Nullable String callToActionButtonText) {
        mCallToActionButtonText = callToActionButtonText;
    }

    @JsonIgnore
    public void setDayOfWeek(String dayOfWeek) {
        mDayOfWeek = dayOfWeek;
    }

    @JsonIgnore
    public void setDepartureMessage(@Nullable String departureMessage) {
        mDepartureMessage = departureMessage;
    }

    @JsonIgnore
    public void setLinePosition(int linePosition) {
        mLinePosition = linePosition;
    }

    @JsonIgnore
    public void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }

    /**
     * "bus" and "train" each give their own drawable, and any other string leaves resId at 0,
     * which means no resource. The icon type must not be null, because a switch on a null String
     * throws NullPointerException.
     */
    public static int getImageResource(PublicTransportTimetableItem item) {
        int resId = 0;
        switch (item.getIconType()) {
            case "bus":
                resId = R.drawable.ic_bus_station_popup_icon;
                break;
            case "train":
                resId = R.drawable.ic_metro_station_popup;
                break;
        }
        return resId;
    }
}
