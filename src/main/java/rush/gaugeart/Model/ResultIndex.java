/*
 * Result of a search: whether a match was found and its list index, -1 when none.
 */
package rush.gaugeart.Model;

public class ResultIndex {
    public int Index = -1;
    public boolean BResult = false;
}
