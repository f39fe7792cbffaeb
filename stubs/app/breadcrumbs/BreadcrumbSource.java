package app.breadcrumbs;

/** Stand-in for Crashlytics' BreadcrumbSource (not served). */
public interface BreadcrumbSource {
    void registerBreadcrumbHandler(BreadcrumbHandler breadcrumbHandler);
}
