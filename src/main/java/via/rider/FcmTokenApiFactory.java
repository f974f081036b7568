package via.rider;

import dagger.internal.i;

import retrofit2.Retrofit;

import via.rider.features.user_engagement.push_notifications.network.FcmTokenApi;

public final class FcmTokenApiFactory implements dagger.internal.e<FcmTokenApi> {
  /**
   * Same shape as the other API factories: one Retrofit goes in and one FcmTokenApi comes out.
   */
  public static FcmTokenApi provideFcmTokenApi(ApiModule instance, Retrofit retrofit) {
    return i.d(instance.provideFcmTokenApi(retrofit));
  }
}
