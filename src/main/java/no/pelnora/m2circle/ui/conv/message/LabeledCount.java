/*
 * Plain mutable pair of a text label and an integer count.
 */
package no.pelnora.m2circle.ui.conv.message;

public class LabeledCount {
    public int count = 0;
    public String label = "";

    public LabeledCount(String label, int count) {
        this.count = count;
        this.label = label;
    }
}
