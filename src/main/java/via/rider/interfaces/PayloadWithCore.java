package via.rider.interfaces;

/** Marks the payloads of the trip states that hold a core payload (the map's zone checks read it). */
public interface PayloadWithCore extends IPayloadWithCore {
}
