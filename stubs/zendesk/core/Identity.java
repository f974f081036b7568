// Stand-in for the Zendesk SDK core (com.zendesk:support-core), which Maven Central doesn't serve: a user identity.
package zendesk.core;

public interface Identity {
}
