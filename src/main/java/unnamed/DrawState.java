package unnamed;

/**
 * Integer drawing state attached to one renderable.
 */
public class DrawState {
    /**
     * The renderable that owns this instance
     */
    private Renderable owner;
    /**
     * The state of this instance, -1 when unset
     */
    private int state;

    /**
     * Create state instance
     * @param owner the renderable that owns this instance
     */
    public DrawState(Renderable owner) {
        this.owner = owner;
        this.state = -1;
    }

    /**
     * Return current state of this instance
     * @return current state of this instance
     */
    public int getState() {
        return state;
    }

    /**
     * Set new state for this instance
     * @param newState the new state
     */
    public void setState(int newState) {
        state = newState;
    }

    /**
     * Copy current state of this instance to <code>instance</code>
     * @param instance DrawState instance
     */
    public void copyStateTo(DrawState instance) {
        // Only the state is copied. The target keeps its own owner.
        instance.state = state;
    }

    /**
     * Returns renderable that owns this instance
     * @return renderable that owns this instance
     */
    public Renderable getOwner() {
        return owner;
    }

    /**
     * Restore instance to ground state
     */
    public void reset() {
        state = -1;
    }

    /**
     * Create new instance of DrawState with same drawing state and owner
     * @return New instance of DrawState
     */
    @Override
    protected Object clone() {
        // The clone shares the owner reference and copies only the state value.
        var drawState = new DrawState(owner);
        copyStateTo(drawState);
        return drawState;
    }
}
