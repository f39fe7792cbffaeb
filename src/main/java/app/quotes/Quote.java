/*
 * Mutable holder for one quote's text, which is null until setText.
 */
package app.quotes;

public class Quote {

    private String text;

    public Quote() {
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
