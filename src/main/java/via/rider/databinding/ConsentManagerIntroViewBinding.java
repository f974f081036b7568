package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Views and variable of consent_manager_intro_view: the consent message in its scroll view.
 */
public abstract class ConsentManagerIntroViewBinding extends ViewDataBinding {
    @NonNull
    public final TextView consentMessageText;
    @NonNull
    public final ScrollView scrollViewConsentMessage;

    @Bindable
    protected ConsentManagerIntroViewModel mViewModel;

    protected ConsentManagerIntroViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView consentMessageText, ScrollView scrollViewConsentMessage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.consentMessageText = consentMessageText;
        this.scrollViewConsentMessage = scrollViewConsentMessage;
    }

    public abstract void setViewModel(@Nullable ConsentManagerIntroViewModel viewModel);

    @NonNull
    public static ConsentManagerIntroViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.consent_manager_intro_view, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }
}
