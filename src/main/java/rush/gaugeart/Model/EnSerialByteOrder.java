/*
 * Names the two byte orders, little-endian and big-endian, for multi-byte serial values.
 */
package rush.gaugeart.Model;

public enum EnSerialByteOrder {
    Little_Endian,
    Big_Endian
}
