package via.rider.infra.frontend

import java.io.Serializable

/** The parsed JSON body a request receives; serializable so screens can pass it on in intents. */
interface IBaseResponse : Serializable
