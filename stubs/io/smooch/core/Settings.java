// Stand-in for Smooch / Sunshine Conversations (io.smooch:core), which Maven Central doesn't serve: init settings.
package io.smooch.core;

public class Settings {
    private final String integrationId;
    private String fileProviderAuthorities;

    public Settings(String integrationId) {
        this.integrationId = integrationId;
    }

    public void setFileProviderAuthorities(String fileProviderAuthorities) {
        this.fileProviderAuthorities = fileProviderAuthorities;
    }
}
