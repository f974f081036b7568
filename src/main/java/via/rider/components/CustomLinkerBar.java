/*
 * A horizontal bar inflated from custom_linker_bar that shows a question hint and a suggestion
 * hint. Both texts and an alignment code come from styled attributes at construction, and
 * afterwards only the suggestion text can change, through setAnswerHint.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import hinwech.neumunster.R;

import via.rider.AttributeIds;
import via.rider.infra.logging.ViaLogger;

public class CustomLinkerBar extends LinearLayout {

    private static final ViaLogger logger = ViaLogger.getLogger(CustomLinkerBar.class);

    private CustomTextView questionHint;
    private CustomTextView suggestionHint;
    private LinearLayout linkerBar;

    public CustomLinkerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context, attrs);
    }

    private void setupViews(Context context, AttributeSet attrs) {
        inflate(context, R.layout.custom_linker_bar, this);

        questionHint = (CustomTextView) findViewById(R.id.question_hint);
        suggestionHint = (CustomTextView) findViewById(R.id.suggestion_hint);
        linkerBar = (LinearLayout) findViewById(R.id.llLinkerBar);

        String questionHiText = "";
        String suggestionHiText = "";
        int gravity = 1; // left

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AttributeIds.attrSetLowerT0);

            try {
                // A missing string attribute comes back as null.
                questionHiText = a.getString(2);
                suggestionHiText = a.getString(0);
                // With an attribute set present, a missing gravity attribute yields 0 and so
                // centers the bar; the initial 1 applies only when attrs is null.
                gravity = a.getInteger(1, 0);
            } finally {
                a.recycle();
            }
        }

        // Code 0 centers, 1 aligns left and 2 aligns right, both vertically centered; any other
        // value keeps the layout's own gravity.
        switch (gravity) {
            case 0:
                this.linkerBar.setGravity(Gravity.CENTER);
                break;
            case 1:
                this.linkerBar.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                break;
            case 2:
                this.linkerBar.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                break;
        }
        this.linkerBar.setOrientation(HORIZONTAL);

        questionHint.setText(questionHiText);
        suggestionHint.setText(suggestionHiText);
    }

    public void setAnswerHint(String answerHintText){
        // Replaces the suggestion text read from attributes.
        suggestionHint.setText(answerHintText);
    }
}
