/*
 * Works out which Android runtime permissions the app needs on the running API level, checks
 * whether they are granted, and runs the request flow when they are not. checkAllNeededPermissions
 * picks the array through getNeededPermissionsStrings and tests it with arePermissionsEnabled. If
 * any permission is missing, it shows an explanatory dialog whose OK button calls
 * requestMultiplePermissions. That method asks through Dexter, logs the outcome, offers a route to
 * the app's system settings page when a permission was permanently denied, and then asks
 * PermissionsValidationActivity to refresh its status on the UI thread.
 */
package rush.gaugeart.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

import rush.gaugeart.PermissionsValidationActivity;
import rush.gaugeart.R;

import timber.log.Timber;

public class PermissionUtils  {
	/**
	 * The fully qualified class name, used as the Timber log tag for every message here.
	 */
	private final static String TAG = PermissionUtils.class.getName();
	//---Permissions---
	//this permissions array is for android <= 11 (API <= 30)
	private static final String[] permissions = new String[] {
			Manifest.permission.READ_EXTERNAL_STORAGE
			,Manifest.permission.WRITE_EXTERNAL_STORAGE
			,Manifest.permission.ACCESS_COARSE_LOCATION
			,Manifest.permission.ACCESS_FINE_LOCATION
			,Manifest.permission.INTERNET
			,Manifest.permission.CHANGE_NETWORK_STATE
			,Manifest.permission.ACCESS_NETWORK_STATE

	};
	//this permissions array is for android >= 12 (API >= 31) but < 13 (API < 33)
	private static final String[] permissions_android_S_31_32 = new String[] {
			Manifest.permission.ACCESS_COARSE_LOCATION
			,Manifest.permission.ACCESS_FINE_LOCATION
			,Manifest.permission.INTERNET
			,Manifest.permission.CHANGE_NETWORK_STATE
			,Manifest.permission.ACCESS_NETWORK_STATE
	};
	//this permissions array is for android >= 13 (API >= 33)
	private static final String[] permissions_android_S_33 = new String[] {
			Manifest.permission.ACCESS_COARSE_LOCATION
			,Manifest.permission.ACCESS_FINE_LOCATION
			,Manifest.permission.INTERNET
			,Manifest.permission.CHANGE_NETWORK_STATE
			,Manifest.permission.ACCESS_NETWORK_STATE
	};
	private static final int REQUEST_CODE_ASK_PERMISSION = 111;
	/**
	 * Returns true when no request is needed: either the API level is below 23 (M), where this
	 * code asks for nothing, or every needed permission is already granted. Returns false right
	 * after showing the first dialog; the request itself then runs asynchronously, so false does
	 * not mean the user has refused.
	 */
	public static boolean checkAllNeededPermissions(Activity activity)
	{
		String[] permsToAsk = getNeededPermissionsStrings();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (!arePermissionsEnabled(activity,permsToAsk)) {
				showPermMainDialog(activity,permsToAsk);
				return false;
			}
		}
		return true;
	}
	public static String[] getNeededPermissionsStrings()
	{
		String[] permissionsStrings = permissions;
		// S_V2 is API 32, so this branch covers API 33 and up. API 31 or 32 falls to the next
		// branch, and API 30 or lower keeps the default array that includes the storage
		// permissions.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2)
		{
			//from android 13 (API 33) WRITE_EXTERNAL_STORAGE
			//and READ_EXTERNAL_STORAGE are not requested
			permissionsStrings = permissions_android_S_33;
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			permissionsStrings = permissions_android_S_31_32;
		}
		return permissionsStrings;
	}
	/**
	 * Checks every entry without stopping early and returns true only if all of them are granted;
	 * an empty array yields true. checkSelfPermission exists only from API 23, which the caller's
	 * SDK check guarantees.
	 */
	public static boolean arePermissionsEnabled(Activity activity, String[] permissionsToCheck){
		boolean permsEnabled = true;
		for(String permission : permissionsToCheck){
			if(activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
				permsEnabled = false;
			}
		}
		return permsEnabled;
	}
	public static void requestMultiplePermissions(Activity activity,String[] permsToAsk) {
		// check if permission is granted or not,
		//by creating a request to ask multiple permission at once
		// using dexter library here
		Dexter.withContext(activity)
				.withPermissions(permsToAsk)
				.withListener(new MultiplePermissionsListener() {
					// Dexter calls this once the user has answered the system prompts. The status
					// refresh at the end runs whatever the outcome, so the validation screen
					// always reflects the latest grants.
					@Override public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
						if (multiplePermissionsReport.areAllPermissionsGranted()) {
							// all requested permissions are granted
							Timber.tag(TAG).i("All requested perms granted");
						}
						// check for permanent denial of any permission
						if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
							// As the user denied atleast one permission...So need to go in settings and manually need to allow permission
							// Log every denied permission, then open the Alert Dialog
							List<PermissionDeniedResponse> deniedManuallyAllowPermissionsResponseList = multiplePermissionsReport.getDeniedPermissionResponses();
							// Logs each denied permission's name, prefixed with the same message
							// text that the settings dialog shows.
							for (PermissionDeniedResponse response : deniedManuallyAllowPermissionsResponseList) {
								String permissionName = activity.getBaseContext().getString(R.string.some_denied_manually_allow) + " " + response.getPermissionName();
								Timber.tag(TAG).i(permissionName);
							}
							showAlertDialogToManuallyAllowPermissions(activity);
						}
						// Posts the refresh to the UI thread so that it can update views whichever
						// thread delivered this callback.
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								PermissionsValidationActivity.UpdatePermissionsStatus();
							}
						});
					}
					// Skips any custom rationale and lets the system prompt go ahead by continuing
					// the request.
					@Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
						for (PermissionRequest permissionRequest : list) {
							permissionToken.continuePermissionRequest();
						}
					}
				})
				.withErrorListener(new PermissionRequestErrorListener() {
					// Errors are only logged, and the status refresh above does not run for them.
					@Override public void onError(DexterError error) {
						Timber.tag(TAG).i(error.toString());
					}
				})
				.onSameThread()
				.check();
	}
	/**
	 * Being non-cancelable forces the user to pick a button. Yes opens this app's details page in
	 * system settings, addressed by a "package:" URI built from the package name, and No simply
	 * closes the dialog.
	 */
	public static void showAlertDialogToManuallyAllowPermissions(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getBaseContext().getString(R.string.some_denied_manually_allow))
				.setCancelable(false)
				.setPositiveButton(activity.getBaseContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						//  User agreed, so redirect to the app's settings screen
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.parse("package:" + activity.getPackageName());
						intent.setData(uri);
						activity.startActivity(intent);
					}
				})
				.setNegativeButton(activity.getBaseContext().getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	/**
	 * This first dialog explains why permissions are needed. OK starts the Dexter request on API
	 * 23 and up and then closes the dialog. There is no negative button.
	 */
	private static void showPermMainDialog(Activity activity,String[] permsToAsk) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
		alertBuilder.setTitle(R.string.app_needs_permissions);
		alertBuilder.setMessage(R.string.app_needs_perms_details);
		alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
						{
							requestMultiplePermissions(activity,permsToAsk);
						}
						dialog.cancel();
					}
				});
		alertBuilder.show();
	}
}
