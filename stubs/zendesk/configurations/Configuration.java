// Stand-in for the Zendesk SDK (com.zendesk:support), which Maven Central doesn't serve: a screen configuration.
package zendesk.configurations;

public interface Configuration {
}
