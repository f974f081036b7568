/*
 * This interface is empty and combines support-action screen injection, the additional-options
 * check and BaseSupportActivity injection.
 */
package via.rider.activities.support;

public interface SupportInjector extends ApplicationComponentBase, BaseSupportActivityComponent {
}
