/*
 * Accepts a category name only when it is non-null, non-empty and exactly equal to one of eight
 * fixed lowercase names, so matching is case-sensitive and "Bird" fails.
 */
package app.ludo;

public class CategoryValidator {

    public static boolean isValid(String name) {
        return name != null && !name.isEmpty() && isKnownCategory(name);
    }

    private static boolean isKnownCategory(String name) {
        return name.equals("friends")
                || name.equals("bird")
                || name.equals("fish")
                || name.equals("flower")
                || name.equals("wildcat")
                || name.equals("ladies")
                || name.equals("samba")
                || name.equals("animal");
    }
}
