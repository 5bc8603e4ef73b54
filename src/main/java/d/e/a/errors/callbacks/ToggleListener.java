package d.e.a.errors.callbacks;

/**
 *
 * ToggleListener
 * interface for a toggle listener
 *
 */
public interface ToggleListener {

    /**
     * Reports both flags together on each change, so receivers get the full state at once.
     */
    void						onStateChanged(boolean enabled, boolean open);
}
