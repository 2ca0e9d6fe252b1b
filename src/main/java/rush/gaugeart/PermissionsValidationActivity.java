/*
 * Checks each permission named by PermissionUtils.getNeededPermissionsStrings, lists its status
 * and starts LaunchActivity once every one is allowed. onCreate builds the static status list and
 * denied list, binds the list to the RecyclerView, stores this activity in the static instance and
 * then tries to move on at once. The button asks the system for the still-denied permissions. The
 * static UpdatePermissionsStatus rechecks them, refreshes the list and tries again; it reads
 * instance and the adapter, so it relies on onCreate having run.
 */
package rush.gaugeart;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rush.gaugeart.Model.Permissions;
import rush.gaugeart.Utils.PermissionUtils;
import rush.gaugeart.Utils.PermissionsAdapter;

import timber.log.Timber;

public class PermissionsValidationActivity extends Activity {

    /**
     * Prefix put back in front of a display name to rebuild the full permission string.
     */
    private static final String PERMISSION_PREFIX = "android.permission.";
    /**
     * Full permission strings in android.permission form that are still denied. The button passes
     * them to PermissionUtils, and UpdatePermissionsStatus removes each one once it is allowed.
     */
    private static ArrayList<String> arrayListPermissionsDenied = new ArrayList<>();
    private static ArrayList<Permissions> listPermissions;
    private static PermissionsAdapter permissionsAdapter;
    private static Activity instance;
    private static final String TAG = "PermissionsValidationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_permissions_validation);

            getStatusOfIndividualPermissions(PermissionUtils.getNeededPermissionsStrings());

            final RecyclerView rvPermissions = findViewById(R.id.recyclerView_Permissions);

            permissionsAdapter = new PermissionsAdapter(listPermissions);
            rvPermissions.setLayoutManager(new LinearLayoutManager(this));
            rvPermissions.setAdapter(permissionsAdapter);

            // Must be set before ValidateAndMoveToMainActivity, which builds its Intent from
            // instance.
            instance = this;

            ValidateAndMoveToMainActivity();
        }
        catch(Exception e)
        {
            Timber.tag(TAG).e(e,"Error creating Permissions validation activity");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static fields must not keep this screen and its views once it is gone.
        if (instance == this) {
            instance = null;
            permissionsAdapter = null;
        }
    }

    private static boolean ValidateAndMoveToMainActivity()
    {
        boolean bMoveOn = true;

        // A single denied permission stops the move. An empty list leaves bMoveOn true, so the app
        // moves on straight away.
        for(final Permissions permission: listPermissions)
        {
            if(!permission.getAllowedStatus()) {
                bMoveOn = false;
                break;
            }
        }

        if(bMoveOn)
        {
            Timber.tag(TAG).i("All permissions allowed. Moving to Start Screen Activity");
            Intent intent = new Intent(instance, LaunchActivity.class);
            instance.startActivity(intent);
        }

        return bMoveOn;
    }

    public void allowPermissionsButtonClicked(View view)
    {
        try
        {
            // When everything is already allowed, this starts LaunchActivity and the denied list
            // is empty, so no request is sent.
            ValidateAndMoveToMainActivity();

            final String[] requestPermissionsArray = arrayListPermissionsDenied.toArray(new String[0]);

            // Runtime requests exist only from Android M; below it nothing is requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (arrayListPermissionsDenied.size() > 0)
                    PermissionUtils.requestMultiplePermissions(this, requestPermissionsArray);
            }
        }
        catch(Exception e)
        {
            Timber.tag(TAG).e(e, "Error executing permissions request");
        }
    }

    private void getStatusOfIndividualPermissions(final String requestedPermissions[])
    {
        listPermissions = new ArrayList<>();
        // Rebuilt with the list, so a recreated screen holds each denied permission once.
        arrayListPermissionsDenied.clear();

        try
        {
            for (final String permission : requestedPermissions)
            {
                // Below M every permission is granted at install time. Status is only checked on
                // M and above
                boolean status = true;

                // Each permission is checked on its own so that its row gets its own status.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    status = PermissionUtils.arePermissionsEnabled(this, new String[]{permission});

                // Get the permission name only, e.g. READ PHONE STATE from android.permission.READ_PHONE_STATE
                final String permissionName = permission.substring(permission.lastIndexOf('.') + 1).replaceAll("_", " ");

                Permissions individualPermission = new Permissions(permissionName, status);

                listPermissions.add(individualPermission);

                if (!status)
                {
                    Timber.tag(TAG).i(permissionName + " has been added in denied list. It needs approval from user");
                    arrayListPermissionsDenied.add(permission);         // Add in format of android.permission for ActivityCompat
                }
            }
        }
        catch(Exception e)
        {
            Timber.tag(TAG).e(e, "There was an error getting permissions details");
        }
    }

    public static void UpdatePermissionsStatus()
    {
        try
        {
            for (final Permissions permission : listPermissions)
            {
                // Turns the display name back into the stored form: "READ PHONE STATE" becomes
                // READ_PHONE_STATE and, with the prefix, android.permission.READ_PHONE_STATE,
                // which is how the denied list holds it.
                final String searchPermissionName = permission.getPermissionName().replaceAll(" ", "_");

                final String[] permissions = new String[]{PERMISSION_PREFIX + searchPermissionName};

                // Only update the permission if it was not already allowed. This prevents over-writing it by clicking Deny on the next popup
                // Status is only checked on M and above
                if (!permission.getAllowedStatus())
                    permission.setAllowedStatus(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            ? PermissionUtils.arePermissionsEnabled(instance, permissions) : false);

                // Keeps the denied list down to permissions that are still denied, so the next
                // button press asks only for those.
                if (permission.getAllowedStatus() && arrayListPermissionsDenied.contains(PERMISSION_PREFIX + searchPermissionName))
                    arrayListPermissionsDenied.remove(PERMISSION_PREFIX + searchPermissionName);
            }

            // Redraws the rows with the new statuses, then moves on if every permission is now
            // allowed.
            permissionsAdapter.notifyDataSetChanged();
            ValidateAndMoveToMainActivity();
        }
        catch(Exception ex)
        {
            Timber.tag(TAG).e(ex, "There was an error updating permission status");
        }
    }
}
