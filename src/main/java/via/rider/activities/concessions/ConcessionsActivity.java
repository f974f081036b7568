/*
 * Shows and edits the rider's concession settings as a list built by ConcessionsAdapter, while a
 * ConcessionsViewModel does the network work. The launch intent supplies the WavInfo, analytics
 * source and title. Concessions reload on each resume, and every Resource the view model's result
 * LiveData emits goes through handleResource. Adapter callbacks drive the rest: a row position
 * asks the view model for another page of fields, and position -1 submits the WAV info update,
 * whose message, account and error callbacks end the loading state. Throughout, setLoading swaps
 * the visibility of the progress layout and the edit container.
 */
package via.rider.activities.concessions;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import hinwech.neumunster.R;
import via.rider.activities.RiderActivity;
import via.rider.activities.ToolbarActivity;
import via.rider.adapters.concessions.ConcessionsAdapter;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.frontend.entity.rider.concessions.ConcessionDynamicField;
import via.rider.frontend.error.TException;
import via.rider.frontend.response.BaseConcessionsResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.repository.core.Resource;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.features.tenant.TenantIdProvider;
import via.rider.features.tenant.TenantRepository;
import via.rider.model.viewModel.concessions.ConcessionsViewModel;
import via.rider.util.DialogUtils;

public class ConcessionsActivity extends ToolbarActivity {
    protected static final ViaLogger logger = ViaLogger.getLogger(ConcessionsActivity.class);

    /**
     * Created in initViewModel through ViewModelProvider, so it is the instance scoped to this
     * activity and survives configuration changes.
     */
    private ConcessionsViewModel viewModel;
    /** The tenant id sent with the concessions requests, read from the app's resources. */
    private final TenantRepository tenantProvider = new TenantIdProvider(this);
    private RecyclerView recyclerView;
    private ConcessionsAdapter adapter;
    private View rootView;
    /**
     * Forwards each emitted Resource to handleResource; it has to be assigned before initViewModel
     * registers it.
     */
    private Observer<? super Resource<BaseConcessionsResponse>> resourceObserver;


    /**
     * The three extra keys written here must match the ones read in readIntentExtras and
     * setToolbarTitle.
     */
    public static Intent createIntent(RiderActivity context, WavInfo wavInfo, String source, String toolbarTitle) {
        Intent intent = new Intent(context, ConcessionsActivity.class);
        intent.putExtra("extraConcessionsActivityWavInfo", wavInfo);
        intent.putExtra("extraConcessionsSourceAnalytics", source);
        intent.putExtra("extraConcessionsTitle", toolbarTitle);
        return intent;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_concessions_edit;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    /**
     * Pads the toolbar by the top inset and the root view by the bottom inset so that neither is
     * drawn under those areas; rootView must already be set by initViews.
     */
    @Override
    public void applyWindowInsets(Insets insets) {
        toolbar.setPadding(0, insets.top, 0, 0);
        rootView.setPadding(0, 0, 0, insets.bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: initResourceObserver must assign resourceObserver before
        // initViewModel registers it, and readIntentExtras needs the view model that initViewModel
        // creates. LiveData delivers to an observer only once the activity is started, so the
        // adapter built last exists before handleResource first runs.
        initViews();
        initResourceObserver();
        initViewModel();
        readIntentExtras();
        initAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate refetches concessions each time the screen
        // comes back to the foreground.
        viewModel.loadConcessions(getCredentials(), getCityId(), getClientDetails(), tenantProvider.getTenantId());
    }

    private void readIntentExtras() {
        // Each extra is optional; when one is absent, its setter is simply not called.
        if (getIntent().hasExtra("extraConcessionsActivityWavInfo")) {
            viewModel.setWavInfo((WavInfo) getIntent().getSerializableExtra("extraConcessionsActivityWavInfo"));
        }
        if (getIntent().hasExtra("extraConcessionsSourceAnalytics")) {
            // A String extra is Serializable, so getSerializableExtra returns it and toString
            // yields the same text.
            viewModel.setSource(getIntent().getSerializableExtra("extraConcessionsSourceAnalytics").toString());
        }

    }

    private void initViewModel() {
        viewModel = new ViewModelProvider(this).get(ConcessionsViewModel.class);
        viewModel.getConcessionsResult().observe(this, resourceObserver);
    }

    private void initAdapter() {
        // The callback's isFirstItem flag becomes the showWheelchairs argument when the list
        // submits.
        adapter = new ConcessionsAdapter((position, isFirstItem, concessionsTypes, concessions) -> {
            // A position of -1 stands for the submit action
            if (position == -1) {
                submitConcessions(isFirstItem);
            } else {
                fetchPage(position, isFirstItem, concessionsTypes, concessions);
            }
            // The callback type returns a value, so null is returned after dispatching.
            return null;
        });
        recyclerView.setAdapter(adapter);
        // With no item animator, updateConcessions replaces rows without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.invalidate();
    }

    private void initResourceObserver() {
        resourceObserver = resource ->
            handleResource(resource);
    }

    private void initViews() {
        // The screen starts in the loading state, so the edit container stays hidden until the
        // first result arrives.
        setLoading(true);
        setToolbarTitle();
        rootView = findViewById(R.id.activityRootView);
        recyclerView = findViewById(R.id.concessionsRecyclerView);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(llm);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, RecyclerView.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.payment_items_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void setToolbarTitle() {
        // Falls back to the special_settings string when the title extra is missing or empty; for
        // example, an extra of "" shows the default title.
        if (getIntent().hasExtra("extraConcessionsTitle") && !TextUtils.isEmpty(getIntent().getSerializableExtra("extraConcessionsTitle").toString())) {
            ((CustomTextView) findViewById(R.id.toolbar_title)).setText(getIntent().getSerializableExtra("extraConcessionsTitle").toString());
        } else {
            ((CustomTextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.special_settings));
        }
    }

    private void handleResource(Resource<BaseConcessionsResponse> resource) {
        // A Resource with a null status is ignored and leaves the screen as it is.
        if (resource.getStatus() != null) {
            switch (resource.getStatus()) {
                case ERROR: {
                    // On ERROR the list is redrawn from the response the view model currently
                    // holds, so the rows it shows stay in place.
                    adapter.updateConcessions(getConcessionsSettings());
                    setLoading(false);
                    showApiError(resource.getError(), null);
                    break;
                }
                case SUCCESS: {
                    // A SUCCESS without data still ends loading but leaves the list untouched.
                    if (resource.getData() != null) {
                        handleConcessionsResponse(resource.getData());
                    }
                    setLoading(false);
                    break;
                }
                case LOADING: {
                    setLoading(true);
                    break;
                }
            }
        }
    }

    private void handleApiError(APIError apiError) {
        // Recovers the same way as the ERROR branch in handleResource: redraw from the held
        // settings, hide progress, then show the error.
        adapter.updateConcessions(getConcessionsSettings());
        setLoading(false);
        try {
            // Rethrowing lets the catch clauses match the error's runtime type; a TException,
            // checked first, and any other APIError both end in showApiError with no callback.
            throw apiError;
        } catch (TException e) {
            showApiError(apiError, null);
        } catch (APIError e) {
            showApiError(apiError, null);
        }
    }

    private List getConcessionsSettings() {
        // Reads the settings list from the view model's current response;
        // handleConcessionsResponse guards its call with resolveOrNull.
        return viewModel.getConcessionsResponse().getConcessionsSettings();
    }

    private void fetchPage(int position, Boolean isFirstItem, ArrayList<Map<String, String>> concessionsTypes, List<? extends ConcessionDynamicField> concessions) {
        // The concessions are copied into a new ArrayList, so the view model receives its own list
        // rather than the adapter's.
        viewModel.setConcession(getCredentials(), getCityId(), getClientDetails(), tenantProvider.getTenantId(), position, isFirstItem, concessionsTypes, new ArrayList<>(concessions));
    }

    private void submitConcessions(Boolean showWheelchairs) {
        // Progress is shown before the update starts; showUpdateMessage keeps it up, and only
        // onAccountResponse or handleApiError hide it again.
        setLoading(true);
        viewModel.onUpdateWavInfo(getCredentials(), getCityId(), getClientDetails(), showWheelchairs, this::showUpdateMessage, this::onAccountLoaded, this::onRequestError);
    }

    private void showUpdateMessage(UpdateProfileResponse baseEditingProfileResponse) {
        // The progress view stays up after the server's message, because loading ends in
        // onAccountResponse or handleApiError.
        DialogUtils.showAlert(this, baseEditingProfileResponse.getMessage());
        setLoading(true);
    }

    private void onAccountLoaded(GetAccountResponse getAccountResponse) {
        // The account response itself is not read; its arrival only clears loading.
        onAccountResponse(getAccountResponse);
    }

    private void onRequestError(APIError apiError) {
        handleApiError(apiError);
    }

    private void handleConcessionsResponse(BaseConcessionsResponse response) {
        // The subtitle replaces tvTitle's text only when it is present and non-empty; otherwise
        // the layout's text remains.
        String title = ObjectUtils.resolveOrNull(() -> response.getConcessionActivityTitles().pageSubTitle);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tvTitle)).setText(title);
        }
        String submitMessage = ObjectUtils.resolveOrNull(() -> response.getConcessionSuccessMessage());
        // A non-empty success message from the server is shown as an alert for each response that
        // carries one.
        if (!TextUtils.isEmpty(submitMessage)) {
            DialogUtils.showAlert(this, submitMessage);
        }
        // Settings are applied only when they resolve to non-null; otherwise the list keeps its
        // current rows, and handleResource still clears loading.
        if (ObjectUtils.resolveOrNull(() -> getConcessionsSettings()) != null) {
            adapter.updateConcessions(getConcessionsSettings());
            setLoading(false);
        }
    }

    private void onAccountResponse(GetAccountResponse response) {
        setLoading(false);
    }

    private void setLoading(boolean isLoading) {

        // The edit container and the progress layout are always opposite: one VISIBLE, the other
        // GONE.
        if (isLoading) {
            findViewById(R.id.edit_concession_container).setVisibility(View.GONE);
            findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.edit_concession_container).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_layout).setVisibility(View.GONE);
        }
    }
}
