package via.rider.infra.frontend

/** The JSON body a request sends. */
interface IBaseReq
