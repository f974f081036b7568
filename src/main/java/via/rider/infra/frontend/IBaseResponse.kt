package via.rider.infra.frontend

/** The parsed JSON body a request receives. */
interface IBaseResponse
