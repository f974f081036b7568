/*
 * Three values naming the outcome of a load: SUCCESS, ERROR or LOADING.
 */
package via.rider.infra.frontend.repository.core

enum class Status {
    SUCCESS,
    ERROR,
    LOADING,
}
