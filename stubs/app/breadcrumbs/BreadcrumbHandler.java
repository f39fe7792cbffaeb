package app.breadcrumbs;

/** Stand-in for Crashlytics' BreadcrumbHandler (not served). */
public interface BreadcrumbHandler {
    void handleBreadcrumb(String breadcrumb);
}
