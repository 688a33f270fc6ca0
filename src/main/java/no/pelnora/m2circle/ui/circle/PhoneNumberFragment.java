/*
 * A CircleFragment built with its third argument false, either through the create factory or the
 * two-argument constructor.
 */
package no.pelnora.m2circle.ui.circle;

public class PhoneNumberFragment extends CircleFragment {

    public PhoneNumberFragment() {
    }

    public PhoneNumberFragment(int type, String name) {
        super(type, name, false);
    }

    public static PhoneNumberFragment create(int type, String name) {
        return new PhoneNumberFragment(type, name);
    }
}
