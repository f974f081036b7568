package via.rider;

import com.google.gson.Gson;

import dagger.internal.i;

public final class GsonFactory implements dagger.internal.e<Gson> {
    /**
     * Gson comes from AppModule, while the Jackson ObjectMapper comes from ApiModule.
     */
    public static Gson provideGson(AppModule instance) {
        return i.d(instance.provideGson());
    }
}
