/*
 * Pairs a permission name with an allowed flag; the name is fixed at construction and only the
 * flag can change afterwards.
 */
package rush.gaugeart.Model;

public class Permissions {
    private String permissionName;
    private boolean isAllowed;

    public Permissions(String name, boolean allowed) {
        this.permissionName = name;
        this.isAllowed = allowed;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public boolean getAllowedStatus() {
        return isAllowed;
    }

    public void setAllowedStatus(boolean status) {
        isAllowed = status;
    }
}
