/*
 * Plain mutable holder for a label, three integers and an enabled flag. Setters store values as
 * given with no checks, and a new instance starts with a null label, zeros and false.
 */
package app.ludo;

public class ItemData {
    private String label;
    private int first,second,third;
    private boolean enabled;

    public int getSecond() {
        return second;
    }

    public int getFirst() {
        return first;
    }

    public String getLabel() {
        return label;
    }

    public int getThird() {
        return third;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setSecond(int s) {
        second = s;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFirst(int f) {
        first = f;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setThird(int t) {
        third = t;
    }
}
