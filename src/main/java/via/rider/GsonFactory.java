/*
 * Supplies the Gson instance from AppModule.provideGson with no inputs. A null return throws
 * NullPointerException, and each get() calls the module again.
 */
package via.rider;

import com.google.gson.Gson;

import dagger.internal.Preconditions;

public final class GsonFactory implements dagger.internal.Factory<Gson> {
    private final AppModule instance;

    public GsonFactory(AppModule instance) {
        this.instance = instance;
    }

    @Override
    public Gson get() {
        return provideGson(instance);
    }

    public static Gson provideGson(AppModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.provideGson());
    }
}
