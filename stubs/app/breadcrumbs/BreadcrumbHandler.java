package app.breadcrumbs;

/** Stand-in for Crashlytics' breadcrumb handler (not served). */
public interface BreadcrumbHandler {
    void handleBreadcrumb(String breadcrumb);
}
