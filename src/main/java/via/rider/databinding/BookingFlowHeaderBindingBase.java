/*
 * Declares the abstract binding for the booking flow header. It stores the header container and
 * its tracking header view, and holds the preschedule and proposal live data in bindable fields
 * for subclasses.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.tracking.BookingFlowTrackingHeaderView;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;

/**
 * Views and variables of proposals_header: the header container and its flow tracking header.
 */
public abstract class BookingFlowHeaderBindingBase extends ViewDataBinding {
    @NonNull
    public final BookingFlowTrackingHeaderView flowTrackingHeader;
    @NonNull
    public final LinearLayout headerContainer;

    /**
     * Both fields are bindable and stay null until a subclass assigns them; unlike the other
     * bases, their names carry no m prefix.
     */
    @Bindable
    protected MutableLiveData<PrescheduleViewModel> prescheduleLiveData;
    @Bindable
    protected MutableLiveData<ProposalViewModel> proposalLiveData;

    /**
     * Stores the two views; the first three arguments go unchanged to ViewDataBinding.
     */
    protected BookingFlowHeaderBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            BookingFlowTrackingHeaderView flowTrackingHeader, LinearLayout headerContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.flowTrackingHeader = flowTrackingHeader;
        this.headerContainer = headerContainer;
    }
}
