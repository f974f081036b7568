// Stand-in for androidx.emoji2:emoji2-bundled, which Maven Central doesn't serve.
// As the library does, loads the emoji font bundled in the app's assets (NotoColorEmojiCompat.ttf) on a background
// thread; when the app ships no such font the load fails and EmojiCompat leaves text unchanged.
package androidx.emoji2.bundled;

import android.content.Context;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {
    public BundledEmojiCompatConfig(Context context) {
        super(loaderCallback -> new Thread(() -> {
            try {
                loaderCallback.onLoaded(MetadataRepo.create(context.getAssets(), "NotoColorEmojiCompat.ttf"));
            } catch (Throwable t) {
                loaderCallback.onFailed(t);
            }
        }, "EmojiCompatInitializer").start());
    }
}
