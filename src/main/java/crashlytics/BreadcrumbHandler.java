package crashlytics;

/**
 * Takes a source of breadcrumb events to receive them from.
 */
public interface BreadcrumbHandler {
    void registerHandler(BreadcrumbSource breadcrumbSource);
}
