package crashlytics;

/**
 * A source of breadcrumb events that a BreadcrumbHandler can be registered with.
 */
public interface BreadcrumbSource {
}
