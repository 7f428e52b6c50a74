package viewevents;

import java.util.ArrayList;
import java.util.List;

import viewapi.ViewChangeListener;
import viewapi.ViewProvider;

/**
 * Tells its listeners each time a provider's content view is set.
 */
public class ViewChangeNotifier {
    /** The notifier of the screen being created. */
    public static ViewChangeNotifier currentNotifier;

    public final List<ViewChangeListener> listeners;

    public ViewChangeNotifier(int capacity) {
        listeners = new ArrayList<>(capacity);
    }

    public void notifyViewChanged(ViewProvider provider) {
        for (ViewChangeListener listener : listeners) {
            listener.onViewChanged(provider);
        }
    }
}
