package p.haeg.mediation;

/**
 * A rule of the block list that an ad broke.
 */
public class BlockRule {
    public final String id;

    public BlockRule(String id) {
        this.id = id;
    }
}
