/*
 * Manages configuration text files under the app's internal files directory in
 * GaugeART52mm/<SubPath>/. It lists, saves and deletes them, can wipe the whole folder, and reads
 * a file back by full path. Most methods catch exceptions, log them and return null or false in
 * place of throwing.
 */
package rush.gaugeart.Model;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Arrays;

import timber.log.Timber;

public class SavedConfigsMgr {

    //<editor-fold desc="Static Values">
    private static final String TAG = SavedConfigsMgr.class.getName();
    //</editor-fold>

    public static String[] GetSavedConfigNames(Context activity, String SubPath) {
        String[] retStr = null;
        try {
            File f = null;
            File[] files = null;

            String DirPath = "";

            DirPath = activity.getFilesDir().toString() + "/GaugeART52mm/";

            DirPath += SubPath + "/";

            Timber.d("Search Path: " + DirPath);

            f = new File(DirPath);
            files = f.listFiles();

            // listFiles returns null when the folder does not exist or is not a directory, so a
            // SubPath that was never saved to returns null, not an empty array.
            if (files == null)
                return null;

            retStr = new String[files.length];
            Timber.d("Count of config files found: " + files.length);
            for (int i = 0; i < files.length; i++) {
                retStr[i] = files[i].getName();

                Timber.d("FileName:" + files[i].getName());
            }

            // Names are sorted in natural String order, which is case-sensitive, so "B" comes
            // before "a".
            Arrays.sort(retStr);
        } catch (Exception ex) {
            Timber.e(ex.toString());
            return null;
        }
        return retStr;
    }

    /**
     * Returns true whenever no exception is thrown, because the result of File.delete is ignored;
     * a missing file still reports true.
     */
    public static boolean DeleteConfig(Context activity, String SubPath, String FileNameToDel) {
        boolean bRet = false;

        try {
            String DeleteFilePath = "";

            DeleteFilePath = activity.getFilesDir().toString() + "/GaugeART52mm/";

            DeleteFilePath += SubPath + "/";
            DeleteFilePath += FileNameToDel;

            Timber.d("Delete file Path: " + DeleteFilePath);

            File fileToDel = new File(DeleteFilePath);
            fileToDel.delete();

            bRet = true;
        } catch (Exception ex) {
            Timber.e(ex.toString());
        }
        return bRet;
    }

    /**
     * Children are deleted first because File.delete only removes an empty directory, and each
     * outcome is logged. listFiles gives null for something that is not a directory, so it is
     * called only after isDirectory.
     */
    static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);

        if (fileOrDirectory.delete())
            Timber.d("SUCCESSFULLY Deleted File: " + fileOrDirectory.getAbsolutePath());
        else Timber.d("FAILED to Delete File: " + fileOrDirectory.getAbsolutePath());
    }

    public static boolean DeleteAllConfigs(Context activity) {
        boolean bRet = false;
        try {
            String DeleteFilePath = "";

            DeleteFilePath = activity.getFilesDir().toString() + "/GaugeART52mm/";
            Timber.d("Delete All Path: " + DeleteFilePath);

            // The GaugeART52mm folder itself is removed as well; SaveFile recreates it later
            // through mkdirs.
            DeleteRecursive(new File(DeleteFilePath));

            bRet = true;
        } catch (Exception ex) {
            Timber.e(ex.toString());
        }
        return bRet;
    }

    /**
     * With an existing file and ReplaceWithoutAsking false, it returns false and leaves the file
     * alone. Otherwise an existing file is truncated and rewritten. For a new file, the parent
     * folders are created first. The text is encoded with the platform default charset.
     */
    public static boolean SaveFile(Context context, String SubPath, String filename, String body_text, boolean ReplaceWithoutAsking) {
        boolean bRet = false;

        try {
            String SavePath = "";
            SavePath = context.getFilesDir().toString() + "/GaugeART52mm/";

            SavePath += SubPath + "/";
            SavePath += filename;

            Timber.d("Save Path: " + SavePath);

            File file = new File(SavePath);

            if (file.exists())
                if (!ReplaceWithoutAsking)
                    return false;

            //Treat file exists as We replace file
            if (file.exists()) {
                FileOutputStream fos = new FileOutputStream(file, false);
                fos.write(body_text.getBytes());
                fos.close();

            } else {
                file.getParentFile().mkdirs();
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(body_text.getBytes());
                fos.close();
            }

            bRet = true;
        } catch (Exception ex) {
            Timber.e(ex.toString());
        }
        return bRet;
    }

    /**
     * A missing file gives "", an empty file gives "", and a read error gives null. Each line is
     * followed by '\n', so the last line gains one even when the file lacked it, and "\r\n"
     * endings come back as "\n".
     */
    public static String GetFileContents(String path) {
        StringBuilder text = new StringBuilder();
        File file = new File(path);

        if (!file.exists()) {
            return "";
        }
        try {
            BufferedReader br = new BufferedReader(new FileReader(path));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (Exception e) {
            Timber.e("Error reading file contents: " + e.toString());
            return null;
        }
        return text.toString();
    }


}
