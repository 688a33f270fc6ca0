/*
 * A CircleFragment built with its third argument true, either through the create factory or the
 * two-argument constructor.
 */
package no.pelnora.m2circle.ui.circle;

public class CircleRegisterStep extends CircleFragment{

    public CircleRegisterStep() {
    }

    public CircleRegisterStep(int type, String name) {
        super(type, name, true);
    }

    public static CircleRegisterStep create(int type, String name) {
        CircleRegisterStep fragment = new CircleRegisterStep(type, name);
        return fragment;
    }
}
