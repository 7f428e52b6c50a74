package viewapi;

/**
 * Something whose views have just been set, told to ViewChangeListener.
 */
public interface ViewProvider {
}
