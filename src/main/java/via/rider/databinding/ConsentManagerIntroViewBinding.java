/*
 * Declares the abstract binding for the consent manager intro view. It holds the message text, its
 * scroll view and three buttons, plus a bindable view model. The static inflate builds the
 * concrete binding through ViewDataBinding with DataBindingUtil's default component.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import hinwech.neumunster.R;

import via.rider.features.consent_manager.viewmodel.ConsentManagerIntroViewModel;

/**
 * Views and variable of consent_manager_intro_view: the consent message in its scroll view and the allow, deny and adjust buttons.
 */
public abstract class ConsentManagerIntroViewBinding extends ViewDataBinding {
    @NonNull
    public final TextView consentMessageText;
    @NonNull
    public final ScrollView scrollViewConsentMessage;
    /**
     * Three buttons declared in one statement; the constructor sets each once.
     */
    @NonNull
    public final Button btnConsentAllow, btnConsentDeny, btnConsentAdjust;

    /**
     * Null until a value is set through setViewModel.
     */
    @Bindable
    protected ConsentManagerIntroViewModel mViewModel;

    protected ConsentManagerIntroViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView consentMessageText, ScrollView scrollViewConsentMessage, Button btnConsentAllow, Button btnConsentDeny, Button btnConsentAdjust) {
        super(_bindingComponent, _root, _localFieldCount);
        this.consentMessageText = consentMessageText;
        this.scrollViewConsentMessage = scrollViewConsentMessage;
        this.btnConsentAllow = btnConsentAllow;
        this.btnConsentDeny = btnConsentDeny;
        this.btnConsentAdjust = btnConsentAdjust;
    }

    /**
     * Abstract: the concrete binding decides how to store the model.
     */
    public abstract void setViewModel(@Nullable ConsentManagerIntroViewModel viewModel);

    @NonNull
    public static ConsentManagerIntroViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Unlike the view binding classes, attachToRoot goes straight to the inflater. The binding
        // component is whatever DataBindingUtil holds as default at that moment, so the default
        // must be set before the first inflate.
        return ViewDataBinding.inflateInternal(inflater, R.layout.consent_manager_intro_view, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }
}
