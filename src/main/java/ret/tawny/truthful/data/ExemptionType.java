package ret.tawny.truthful.data;

/** Server-side events after which a player is exempt from some checks for a few ticks. */
public enum ExemptionType {
    /** The player boosted a gliding elytra with a firework. */
    ELYTRA_BOOST,
    /** The server gave the player velocity. */
    VELOCITY
}
