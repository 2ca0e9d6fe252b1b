/*
 * At start-up, the app moves files from the GaugeART52mm folder on shared storage into its private
 * files directory, then plants a logging tree. Each file keeps the part of its path from the
 * GaugeART52mm segment onward, and the source is deleted after copying. A separate static logger
 * queues messages and writes them through a Handler to a file that InitializeLogFile opens.
 * Messages posted before that file is open are still dequeued, and they are dropped.
 */
package rush.gaugeart;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class GaugeApplication extends Application
{
	public static final String TAG = GaugeApplication.class.getName();

	@Override
	public void onCreate() {
		super.onCreate();
		// The migration runs before Timber is planted, so it reports only through
		// android.util.Log.
		moveFilesRecursively( Environment.getExternalStorageDirectory()+"/GaugeART52mm/");
		Timber.plant(new ReleaseTree());
	}

	public void moveFilesRecursively(String parentFolderPath)
	{
		try
		{
			Log.i(TAG, "Processing DIR: " + parentFolderPath);
			File folder = new File(parentFolderPath).getAbsoluteFile();
			// listFiles returns null for a missing folder or a non-directory, which ends this call
			// without error.
			File[] files = folder.listFiles();
			if (files == null)
				return;

			// startInd is declared outside the loop, so a match found for one file carries over to
			// later files in this folder.
			int startInd = -1;
			for (File f : files)
			{
				if (f.isDirectory())
				{
					System.out.println(f.getAbsolutePath());
					moveFilesRecursively(f.getAbsolutePath());
				}
				else
				{
					 /**
					  * To move files to app data from old location - GaugeART52mm on
					  * shared storage, extract files starting from "GaugeART52mm" folder
					  */
					String filePath = f.getAbsolutePath();
					
					// Example: /storage/x/GaugeART52mm/log/a.txt splits into "", storage, x,
					// GaugeART52mm, log and a.txt. The match is at index 3, giving
					// filesDir/GaugeART52mm/log/a.txt.
					final String[] filePathStrings = filePath.split(File.separator);
					String newFilePath = getFilesDir().getPath();
					
					if(filePathStrings.length > 1)
					{
						for(int i=0; i < filePathStrings.length; i++)
						{
							// The loop does not break, so the last matching segment wins; the
							// comparison ignores case.
							if( filePathStrings[i].compareToIgnoreCase("GaugeART52mm") == 0 )
								startInd = i;
						}
						
						if(startInd != -1)
						{
							for(int i = startInd; i < filePathStrings.length; i++)
							{								
								newFilePath += File.separator + filePathStrings[i];
							}								
							moveFile(filePath, newFilePath);
						}
						else
						{
							Log.w(TAG, "GaugeART52mm not found in file path, so not moved");
						}
					}
				}
			}
		}
		catch(Exception ec)
		{
			Log.e(TAG, "Error when moving files: " + ec.toString());
		}
	}
	
	private void moveFile(String inputPath, String newFilePath)
	{
		try
		{
			Log.i(TAG, "Moving file " + inputPath + " to new path " + newFilePath);
			
			File newFileCheck = new File(newFilePath);
			// Missing parent directories are created here; FileOutputStream below creates or
			// truncates the target either way.
			if(newFileCheck.getParentFile().exists() == false)
			{
				newFileCheck.getParentFile().mkdirs();
				newFileCheck.createNewFile();
			}
			InputStream in = new FileInputStream(inputPath);            
			OutputStream out = new FileOutputStream(newFilePath);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();          
			out.flush();
			out.close();
			// The source is deleted only after the whole copy completes; an earlier exception
			// leaves it in place.
			new File(inputPath).delete();
		}        
		catch (FileNotFoundException e)
		{
			Log.e(TAG, e.getMessage());
		} catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * Shared by the static logger; it stays null until InitializeLogFile opens a file.
	 */
	static FileOutputStream fos;
	/**
	 * A no-argument Handler binds to the looper of the thread that loads this class, so writes run
	 * on that thread.
	 */
	static Handler handler = new Handler();
	static List<String> lstStrLogs = new ArrayList<>();	
	public static void PostLogMessage(String strLogMessage)
	{
		// Each post removes exactly one message from the front, so messages are written in the
		// order they were added.
		lstStrLogs.add(strLogMessage);
		handler.post(runLogging);
	}
	static public Runnable runLogging = new Runnable()
	{
		public void run()
		{
			try
			{
				String strLogMessage = lstStrLogs.remove(0);
				// Without an open file, the message has already been removed and is lost.
				if (fos != null)
				{
					// No separator is added, so any line break must be part of the message.
					fos.write(strLogMessage.getBytes("UTF-8"));
				}
			} catch (Exception e)
			{
				Log.e(TAG, e.toString());
			}
		}
	};

	public static boolean isExternalStorageWritable()
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			return true;
		}
		return false;
	}

	public static boolean isExternalStorageReadable()
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			return true;
		}
		return false;
	}

	public static void InitializeLogFile(Activity activity) {
		try
		{
			// The check uses external storage state, although the file goes under the app's files
			// directory.
			if (isExternalStorageWritable())
			{
				// The file name is the current time in ddMMMyyyy HH:mm:ss form plus .txt, so a
				// start in a different second gets a new file.
				DateFormat s = new SimpleDateFormat("ddMMMyyyy HH:mm:ss");
				Date date = new Date();			
				String strFileName = s.format(date) + ".txt";
				
				final File appFolder = new File( activity.getFilesDir() + "/GaugeART52mm/" );
				final File logFolder = new File( appFolder + "/log/" );
				
				File file = new File(logFolder, strFileName);
				
				if(file.exists() == true)
				{
					// An existing file of the same name is overwritten, not appended to.
					fos = new FileOutputStream(file, false);
				}
				else
				{
					file.getParentFile().mkdirs();
					file.createNewFile();
					fos = new FileOutputStream(file);
				}
			}
			else if (isExternalStorageReadable())
			{
				// only readable
				Timber.e("Log folder not writable");
			}
			else
			{
				// Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
				Timber.e("Log folder not accessible");
			}
		} catch (Exception e)
		{
			Timber.e(e.toString());
		}
	}
}
