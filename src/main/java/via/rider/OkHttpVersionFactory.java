/*
 * Supplies a bare String from AppModule.provideOkHttpVersion with no inputs. A null return throws
 * NullPointerException, and each get() calls the module again.
 */
package via.rider;

import dagger.internal.Preconditions;

public final class OkHttpVersionFactory implements dagger.internal.Factory<String> {
   private final AppModule instance;

   public OkHttpVersionFactory(AppModule instance) {
      this.instance = instance;
   }

   @Override
   public String get() {
      return provideOkHttpVersion(instance);
   }

   public static String provideOkHttpVersion(AppModule instance) {
       return Preconditions.checkNotNullFromProvides(instance.provideOkHttpVersion());
   }
}
