/*
 * Tells Geometry how to group indices; None makes display draw nothing.
 */
package pl.belbetix.mowa.core.graphics;

public enum PrimitiveType {
    None, Triangles, Quads
}
