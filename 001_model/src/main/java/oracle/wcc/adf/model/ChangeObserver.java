/*
 * Receives the new value of an object that changed, such as an access control list being edited.
 */
package oracle.wcc.adf.model;

/**
 * A change observer.
 */
public interface ChangeObserver
{
  /**
   * Called after a change.
   * @param event The change.
   */
  void changed(ChangeEvent event);
}
