/*
 * Security levels that ConversationInfo encodes by name, so renaming one changes that format.
 */
package no.pelnora.m2.core.call;

public enum SecurityMode {
    Simple, Check_Id, Encrypted,
    Check_Id_AND_Encrypted;
}
