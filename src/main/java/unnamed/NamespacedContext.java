/*
 * Wraps a Context so that the storage it hands out is split by namespace. Cache, files, external
 * and database locations gain a subDir child, and shared-preference names gain a prefix. Code
 * given this wrapper instead of the base context keeps its data apart from other namespaces
 * without changing its own names.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import java.io.File;

public class NamespacedContext extends ContextWrapper {

    public final String prefix;
    public final String subDir;

    /**
     * Instantiates a new namespaced context.
     *
     * @param base   the base
     * @param prefix the prefix
     * @param subDir the sub dir
     */
    public NamespacedContext(Context base, String prefix, String subDir) {
        super(base);
        this.prefix = prefix;
        this.subDir = subDir;
    }


    @Override
    public File getCacheDir() {
        // Only the path is built here. Unlike getDatabasePath, this directory is not created, and
        // the same holds for getFilesDir and the external directories.
        return new File(super.getCacheDir(), subDir);
    }


    @Override
    public File getDatabasePath(String name) {
        // Example: with subDir SUB and a base path of databases/app.db, the result is
        // databases/SUB/app.db, and the SUB folder is created first. The result of mkdirs is
        // ignored.
        File dir = new File(super.getDatabasePath(name).getParentFile(), subDir);
        dir.mkdirs();
        return new File(dir, name);
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public File getExternalCacheDir() {
        // If the base returns null, as when external storage is unavailable, null is returned too.
        File dir = super.getExternalCacheDir();
        return dir == null ? null : new File(dir, subDir);
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public File getExternalFilesDir(String type) {
        File dir = super.getExternalFilesDir(type);
        return dir == null ? null : new File(dir, subDir);
    }


    @Override
    public File getFilesDir() {
        return new File(super.getFilesDir(), subDir);
    }


    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Example: prefix user and name settings open the preferences named user:settings.
        name = prefix + ":" + name;
        return super.getSharedPreferences(name, mode);
    }


    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // mode is ignored. Both overloads go through getDatabasePath, so the database is placed in
        // the created subDir folder.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }

}
