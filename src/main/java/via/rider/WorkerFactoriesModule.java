package via.rider;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;
import via.rider.features.flexity_reader.domain.FlexityReaderConfigRepository;
import via.rider.features.flexity_reader.platform.RefreshFlexityReaderConfigWorker;
import via.rider.features.force_update.use_case.ForceUpdateCheckUseCase;
import via.rider.features.user_engagement.push_notifications.FcmTokenServerCache;
import via.rider.features.user_engagement.push_notifications.SendFcmTokenWorker;
import via.rider.features.user_engagement.push_notifications.network.FcmTokenApi;

/**
 * The app's HiltWorkerFactory builds a worker through the factory registered under its class name, else by a
 * (Context, WorkerParameters) constructor. These are the workers whose constructors take more: their factories,
 * as each worker's @HiltWorker module would register them (this component lists its modules by hand).
 */
@Module
public abstract class WorkerFactoriesModule {
    @Provides
    @IntoMap
    @StringKey("via.rider.features.user_engagement.push_notifications.SendFcmTokenWorker")
    static WorkerAssistedFactory<? extends ListenableWorker> sendFcmTokenWorker(FcmTokenApi fcmTokenApi, FcmTokenServerCache fcmTokenServerCache) {
        return (context, parameters) -> new SendFcmTokenWorker(context, parameters, fcmTokenApi, fcmTokenServerCache);
    }

    @Provides
    @IntoMap
    @StringKey("via.rider.features.flexity_reader.platform.RefreshFlexityReaderConfigWorker")
    static WorkerAssistedFactory<? extends ListenableWorker> refreshFlexityReaderConfigWorker(FlexityReaderConfigRepository flexityReaderConfigRepository,
                                                                                             ForceUpdateCheckUseCase forceUpdateCheckUseCase) {
        return (context, parameters) -> new RefreshFlexityReaderConfigWorker(context, parameters, flexityReaderConfigRepository, forceUpdateCheckUseCase);
    }
}
