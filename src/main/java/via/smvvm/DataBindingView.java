/*
 * A FrameLayout that inflates its data binding layout in the constructor, then runs the hooks
 * onViewCreated, initialize, initView and initViews in that order. A view model arrives either
 * directly or wrapped in a MutableLiveData. The LiveData path runs bindViewModel, bindData and
 * updateView, then follows the LiveData's value with an observer that is registered only while the
 * view is attached, and finally notifies the two-way binding listener. Each new value goes through
 * setViewModel(RelevantViewModel), which ignores repeats.
 */
package via.smvvm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.Collections;
import java.util.List;

import via.smvvm.dimensions.DimensionsProvider;
import via.smvvm.transitions.Transition;
import via.statemachine.State;

/**
 * A view inflated from its data binding layout and bound to a view model held in a LiveData. When the view model
 * (the LiveData's value) changes, {@link #setViewModel(BaseViewModel)} is called with it.
 */
public abstract class DataBindingView<Binding extends ViewDataBinding, RelevantViewModel extends BaseViewModel> extends FrameLayout
        implements DimensionsProvider {

    private Binding binding;
    private MutableLiveData<RelevantViewModel> viewModelLiveData;
    private RelevantViewModel viewModel;
    private InverseBindingListener viewModelAttrChanged;
    /**
     * A single observer instance, so the same object can be removed on detach or when the LiveData
     * is swapped.
     */
    private final Observer<RelevantViewModel> viewModelObserver = this::setViewModel;

    public DataBindingView(Context context) {
        this(context, null);
    }

    public DataBindingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DataBindingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs during construction, before the subclass's own fields are assigned, so
        // getLayoutResourceId and the hooks below must not rely on them.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), getLayoutResourceId(), this, true);
        onViewCreated();
        initialize();
        initView();
        initViews();
    }

    protected abstract int getLayoutResourceId();

    // region hooks, called in this order once the layout is inflated

    protected void onViewCreated() {
    }

    protected void initialize() {
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    // endregion

    public Binding getBinding() {
        return binding;
    }

    public RelevantViewModel getViewModel() {
        return viewModel;
    }

    public MutableLiveData<RelevantViewModel> getViewModelLiveData() {
        return viewModelLiveData;
    }

    /**
     * Binds the LiveData to the layout and follows its value.
     */
    public void setViewModel(MutableLiveData<RelevantViewModel> liveData) {
        // The same LiveData again needs no rebinding, and returning here keeps the observer from
        // being registered twice.
        if (liveData == viewModelLiveData) {
            return;
        }
        if (viewModelLiveData != null) {
            viewModelLiveData.removeObserver(viewModelObserver);
        }
        viewModelLiveData = liveData;
        bindViewModel(liveData);
        bindData(liveData);
        updateView(liveData);
        if (liveData != null) {
            // When attached, observeForever delivers the current value at once and every later
            // change; when detached, the value is applied once now and observing starts in
            // onAttachedToWindow.
            if (isAttachedToWindow()) {
                liveData.observeForever(viewModelObserver);
            } else {
                setViewModel(liveData.getValue());
            }
        }
        // Tells two-way binding that the viewModel attribute changed, so it can read the new
        // LiveData back.
        if (viewModelAttrChanged != null) {
            viewModelAttrChanged.onChange();
        }
    }

    public void setViewModel(RelevantViewModel viewModel) {
        // Identity check: setting the same instance twice fires neither hook.
        if (viewModel == this.viewModel) {
            return;
        }
        this.viewModel = viewModel;
        // A null view model skips onViewModelBound but still reaches onViewModelChanged, so
        // overrides of the latter must accept null.
        if (viewModel != null) {
            onViewModelBound(viewModel);
        }
        onViewModelChanged(viewModel);
    }

    /**
     * Sets the LiveData on the binding's variable.
     */
    protected void bindViewModel(MutableLiveData<RelevantViewModel> viewModel) {
    }

    protected void bindData(MutableLiveData<RelevantViewModel> viewModel) {
    }

    protected void updateView(MutableLiveData<RelevantViewModel> viewModel) {
    }

    public void onViewModelBound(RelevantViewModel viewModel) {
    }

    protected void onViewModelChanged(RelevantViewModel viewModel) {
    }

    void setViewModelAttrChanged(InverseBindingListener listener) {
        viewModelAttrChanged = listener;
    }

    /**
     * The animation to run when the machine moves from the state to the destination state, or null.
     */
    public Transition getTransition(State state, State destinationState) {
        return null;
    }

    @Override
    public List getDimensions() {
        return Collections.emptyList();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removal in onDetachedFromWindow, so a detached view keeps no observer on the
        // LiveData.
        if (viewModelLiveData != null) {
            viewModelLiveData.observeForever(viewModelObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (viewModelLiveData != null) {
            viewModelLiveData.removeObserver(viewModelObserver);
        }
        super.onDetachedFromWindow();
    }
}
