/*
 * Names ten raw resource files as int constants from 2131099648 to 2131099657, rising by one in
 * name order, with no state and no call order.
 */
package no.pelnora.m2circle;

public final class R$raw {
    public static final int anonymous_circle = 2131099648;
    public static final int explain_1 = 2131099649;
    public static final int intro_1 = 2131099650;
    public static final int intro_2 = 2131099651;
    public static final int intro_3 = 2131099652;
    public static final int intro_4 = 2131099653;
    public static final int phonebusy = 2131099654;
    public static final int phonecalling = 2131099655;
    public static final int phonehangup = 2131099656;
    public static final int public_circle = 2131099657;
}
