// Stand-in for the Zendesk SDK core (com.zendesk:support-core), which Maven Central doesn't serve: an anonymous identity.
package zendesk.core;

/**
 * Builds an identity holding whatever name and email were set on the builder; a field never set
 * stays null, and nothing here reads either back.
 */
public class AnonymousIdentity implements Identity {
    private final String name;
    private final String email;

    private AnonymousIdentity(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public static class Builder {
        private String name;
        private String email;

        public Builder withNameIdentifier(String name) {
            this.name = name;
            return this;
        }

        public Builder withEmailIdentifier(String email) {
            this.email = email;
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity(name, email);
        }
    }
}
