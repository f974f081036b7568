package via.rider;

import dagger.internal.i;

public final class StringFactory2 implements dagger.internal.e<String> {
   /**
    * Provides the bare String that provideOkHttpVersion returns; the String type alone does not
    * show which value this is.
    */
   public static String provideString(AppModule instance) {
       return i.d(instance.provideOkHttpVersion());
   }
}
