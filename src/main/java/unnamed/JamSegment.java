package unnamed;

/**
 * A piece of a traffic track.
 */
public class JamSegment {
}
