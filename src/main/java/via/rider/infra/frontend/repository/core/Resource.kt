/*
 * Pairs a status with optional data and error; among the factories, only error sets the exception.
 */
package via.rider.infra.frontend.repository.core

data class Resource<T> (val status: Status,val data:T?,val error: Exception?) {

    companion object {

        fun <T> loading(data: T?) = Resource(Status.LOADING, data, null)

        fun <T> error(err: Exception,data: T?) = Resource(Status.ERROR, data,err)

        fun <T> success(data: T?) = Resource(Status.SUCCESS, data, null)

    }

}
