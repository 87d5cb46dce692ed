/*
 * Carries no details, so a listener must read the new state itself.
 */
package nl.dorvovex.bandmix;

/// Told when the band network state changes.
public interface ChangeListener {
    void onChanged();
}
