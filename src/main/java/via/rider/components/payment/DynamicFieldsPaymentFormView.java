/*
 * Builds one labelled input for each dynamic field of a payment method, checks what was entered
 * and hands back the method with the entered values. The constructor copies each non-null field
 * map and passes it to addField. addField sets up the input from that map and appends the map and
 * its EditText to two parallel lists at the same index. Every text change runs
 * notifyFieldsChanged, which reports areFieldsValid to the listener if one is set.
 * getUpdatedPaymentMethodInfo walks the same two lists to write each input's trimmed text under
 * the value key of a fresh map.
 */
package via.rider.components.payment;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import hinwech.neumunster.R;

import via.rider.components.TextWatcherAdapter;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.utils.KeyboardUtils;

/**
 * Inline form of a payment method whose inputs are described by the server in the method's dynamic input
 * fields (server key, name, hint, type, value, is_optional, min_length, max_length). One labelled input is
 * added per field; after every change the listener learns whether all fields are valid, and
 * {@link #getUpdatedPaymentMethodInfo()} returns the method with the entered values filled in.
 */
public class DynamicFieldsPaymentFormView extends LinearLayout {

    /**
     * Keys of each dynamic field map; values are read through asString and asInt, so both numbers
     * and strings are accepted.
     */
    static final String KEY_SERVER_KEY = "server_key";
    static final String KEY_NAME = "name";
    static final String KEY_HINT = "hint";
    static final String KEY_TYPE = "type";
    static final String KEY_VALUE = "value";
    static final String KEY_IS_OPTIONAL = "is_optional";
    static final String KEY_MIN_LENGTH = "min_length";
    static final String KEY_MAX_LENGTH = "max_length";

    private final PaymentMethodInfo paymentMethodInfo;
    /**
     * Parallel to inputs: index i of each list belongs to the same field, which areFieldsValid and
     * getUpdatedPaymentMethodInfo rely on.
     */
    private final List<Map<String, Object>> fields = new ArrayList<>();
    private final List<EditText> inputs = new ArrayList<>();
    @Nullable
    private ActionCallback<Boolean> genericFieldsChangeListener;

    public DynamicFieldsPaymentFormView(@NonNull Context context, @NonNull PaymentMethodInfo paymentMethodInfo) {
        super(context);
        this.paymentMethodInfo = paymentMethodInfo;
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.dynamic_fields_payment_form, this, true);
        LinearLayout container = findViewById(R.id.llDynamicFieldsContainer);
        if (paymentMethodInfo.getDynamicFields() != null) {
            for (Map<String, ?> field : paymentMethodInfo.getDynamicFields()) {
                if (field != null) {
                    // The map is copied, so the maps kept in fields are not the method's own field
                    // maps.
                    addField(container, new HashMap<>(field));
                }
            }
        }
    }

    private void addField(LinearLayout container, Map<String, Object> field) {
        View row = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_payment_field_item, container, false);
        TextView label = row.findViewById(R.id.tvDynamicFieldName);
        EditText input = row.findViewById(R.id.etDynamicFieldValue);
        String name = asString(field.get(KEY_NAME));
        label.setText(name);
        // An empty or missing name hides the label instead of leaving a blank line.
        label.setVisibility(TextUtils.isEmpty(name) ? GONE : VISIBLE);
        input.setHint(asString(field.get(KEY_HINT)));
        input.setInputType(inputTypeOf(asString(field.get(KEY_TYPE))));
        Integer maxLength = asInt(field.get(KEY_MAX_LENGTH));
        // A max_length that is zero, negative or not a whole integer leaves the input unlimited; a
        // positive one replaces the input's filters with a single length filter, e.g. 6 stops
        // typing at six characters.
        if (maxLength != null && maxLength > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        String value = asString(field.get(KEY_VALUE));
        // The prefilled value is set before the watcher is attached, so it does not fire a change
        // notification.
        if (value != null) {
            input.setText(value);
        }
        input.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                notifyFieldsChanged();
            }
        });
        // Added together, so fields and inputs stay index-aligned.
        fields.add(field);
        inputs.add(input);
        container.addView(row);
    }

    private static int inputTypeOf(@Nullable String type) {
        // Matching ignores case, so "NUMERIC" also gives a number keyboard; unknown or null types
        // fall back to plain text.
        if ("number".equalsIgnoreCase(type) || "numeric".equalsIgnoreCase(type)) {
            return InputType.TYPE_CLASS_NUMBER;
        } else if ("email".equalsIgnoreCase(type)) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        } else if ("phone".equalsIgnoreCase(type)) {
            return InputType.TYPE_CLASS_PHONE;
        } else if ("password".equalsIgnoreCase(type)) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        return InputType.TYPE_CLASS_TEXT;
    }

    @Nullable
    private static String asString(@Nullable Object value) {
        return value != null ? String.valueOf(value) : null;
    }

    @Nullable
    private static Integer asInt(@Nullable Object value) {
        // Numbers are truncated, e.g. 3.9 gives 3; strings must be whole integers, so "3.0" or
        // "abc" give null, which callers treat as no limit.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private void notifyFieldsChanged() {
        if (genericFieldsChangeListener != null) {
            genericFieldsChangeListener.call(areFieldsValid());
        }
    }

    /** The listener is told after every edit whether all fields are valid; null detaches it. */
    public void setGenericFieldsChangeListener(@Nullable ActionCallback<Boolean> listener) {
        this.genericFieldsChangeListener = listener;
    }

    /**
     * A field is valid when it is optional and empty, or when its trimmed text is at least min_length long
     * (and not empty).
     */
    public boolean areFieldsValid() {
        for (int i = 0; i < inputs.size(); i++) {
            Map<String, Object> field = fields.get(i);
            String text = inputs.get(i).getText() != null ? inputs.get(i).getText().toString().trim() : "";
            // Optional only for a Boolean true or the exact string "true"; "TRUE" or a missing key
            // makes the field required.
            boolean optional = Boolean.TRUE.equals(field.get(KEY_IS_OPTIONAL)) || "true".equals(asString(field.get(KEY_IS_OPTIONAL)));
            // Empty after trimming: a required field fails at once, while an optional one is
            // skipped without its min_length check.
            if (text.isEmpty()) {
                if (!optional) {
                    return false;
                }
                continue;
            }
            Integer minLength = asInt(field.get(KEY_MIN_LENGTH));
            // The trimmed length counts, e.g. min_length 3 with " ab " gives "ab" of length 2, and
            // the form is invalid.
            if (minLength != null && text.length() < minLength) {
                return false;
            }
        }
        // A form with no fields counts as valid.
        return true;
    }

    /** Focuses the first input and shows the keyboard for it. */
    public void focusFirstField() {
        if (!inputs.isEmpty()) {
            EditText first = inputs.get(0);
            KeyboardUtils.forceShowKeyboard(first, getContext());
        }
    }

    /**
     * A copy of the payment method whose dynamic fields carry the entered texts under "value". Server type and
     * provider replace the client ones when present, as the method is sent to the server as it came.
     */
    public PaymentMethodInfo getUpdatedPaymentMethodInfo() {
        List<Map<String, Object>> updatedFields = new ArrayList<>();
        for (int i = 0; i < fields.size(); i++) {
            // Each field is copied again, so the stored maps keep their original value.
            Map<String, Object> updated = new HashMap<>(fields.get(i));
            updated.put(KEY_VALUE, inputs.get(i).getText() != null ? inputs.get(i).getText().toString().trim() : "");
            updatedFields.add(updated);
        }
        PaymentMethodInfo info = paymentMethodInfo;
        // The server method type, when set, is used as the method type; the other arguments are
        // read straight from the held method, apart from the rebuilt fields.
        PaymentMethodInfo updatedInfo = new PaymentMethodInfo(info.getName(),
                info.getServerPaymentMethodType() != null ? info.getServerPaymentMethodType() : info.getPaymentMethodType(),
                info.getServerPaymentMethodType(), info.getPaymentProviderString(), info.getConfigId(),
                info.isGenericPaymentMethod(), info.isGenericNativePaymentMethod(), new ArrayList<>(updatedFields),
                info.isZipRequired(), info.getSmallIconUrl(), info.getLargeIconUrl(), info.getAcquisitionSource());
        // Provider type follows the same rule: the server value wins when it is not null.
        updatedInfo.setPaymentProviderType(info.getServerPaymentProviderType() != null ? info.getServerPaymentProviderType() : info.getPaymentProviderType());
        return updatedInfo;
    }

    protected PaymentMethodInfo getPaymentMethodInfo() {
        return paymentMethodInfo;
    }
}
