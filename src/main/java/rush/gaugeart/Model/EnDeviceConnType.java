/*
 * Lists the two device connection kinds, BT_Classic and WIFI_AP.
 */
package rush.gaugeart.Model;

public enum EnDeviceConnType {
    BT_Classic,
    WIFI_AP
}
