package app.breadcrumbs;

/** Stand-in for Crashlytics' breadcrumb source (not served). */
public interface BreadcrumbSource {
    void registerHandler(BreadcrumbHandler handler);
}
