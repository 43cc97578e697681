package cast

/**
 * How the Cast framework is brought up at install time. START_ONLY starts the cast context and
 * leaves any earlier session alone.
 */
enum class CastStartPolicy {
    /**
     * The only policy, and CastManager's default.
     */
    START_ONLY
}
