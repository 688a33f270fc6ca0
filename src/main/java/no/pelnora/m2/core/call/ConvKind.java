package no.pelnora.m2.core.call;

/**
 * The kind of conversation.
 *
 */
public enum ConvKind {
    /**
     * Constant names are part of code that may depend on them, so renaming is not a local change.
     */
    normal, fileshare
}
