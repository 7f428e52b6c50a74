package viewapi;

/**
 * Told when a ViewProvider's content view has been set.
 */
public interface ViewChangeListener {
    void onViewChanged(ViewProvider provider);
}
