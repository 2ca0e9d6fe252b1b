/*
 * Mutable holder that pairs a result byte array with a detection flag.
 */
package rush.gaugeart.Model;

public class DetectorState {
    public byte[] retbytes = null;
    public boolean bDetectState = false;

}
