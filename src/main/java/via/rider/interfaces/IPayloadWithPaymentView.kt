package via.rider.interfaces

/** A trip-state payload whose payment view the toolbar shows. */
interface IPayloadWithPaymentView : PaymentViewPayloadHolder
