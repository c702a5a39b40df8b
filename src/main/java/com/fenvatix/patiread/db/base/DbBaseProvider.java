/*
 * Routes every ContentProvider call to a handler chosen by the first URI path segment. That
 * segment is read as a fully qualified class name, instantiated by reflection and cached in
 * providers. All handlers share one SQLiteDatabase, opened lazily through an inner helper whose
 * file lives in a directory the subclass supplies. Before each use, the path is checked and the
 * database is reopened if the file is gone or lies elsewhere. Each operation calls the handler's
 * onCreate with the database and URI before doing the work, and insert, delete and update then
 * notify observers of the URI.
 */
package com.fenvatix.patiread.db.base;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvatix.patiread.db.tools.SDSQLiteOpenHelper;
import com.fenvatix.patiread.utils.MyLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/*
 *   1,每个rangeprovider 都是单例的
 *   
 *   2,providers 用于 缓存 rangeprovider
 *   
 *   3,每个Rangeprovider 的Oncreate 中会被传入 数据库链接，但是每次传输的 均相同，也就是说 每个Rangeprovider 共一个 数据库链接对象
 */
public abstract class DbBaseProvider extends ContentProvider
{
    public final static String                      TAG         = "com.db.base.DbBaseProvider";

    /**
     * Shared connection reused by every operation. It is set lazily in getDatabase and replaced
     * when ProtectDBPath rejects it.
     */
    private SQLiteDatabase                          db          = null;

    private DatabaseHelper dbHelper;
    
    /**
     * Cache from class name (the first path segment) to handler instance, so a class that is
     * already cached is not instantiated again.
     */
    private HashMap<String, RangeProviderImp>       providers;

    protected abstract int getDatabaseVersion();

    protected abstract String getDatabaseName();

    /**
     * Subclass hook, run from onCreate after the providers map exists.
     */
    protected abstract void OnCreate();

    /**
     * Class names of the handlers whose onUpgrade runs when the helper upgrades; returning null
     * skips all of them.
     */
    protected abstract ArrayList<String> OnUpgradeHelp();
    
    protected abstract String getDatabaseHost();
    /**
     * Directory prefix for the database file. It is joined to getDatabaseName with no separator
     * added, and the result must equal the open database's path exactly, or the database is
     * reopened on each access.
     */
    protected abstract String getSDCardDatabaseDirPathName();

    /**
     * 从AndroidManifest.xml中注册provider后设备自动调用，只会调用一次
     */
    @Override
    public final boolean onCreate()
    {
        MyLog.d(TAG, "RenRenProvider---初始化");

        // getRangeProviderImpByKey returns null while providers is null, so the map must exist
        // before any URI is routed.
        if (providers == null)
        {
            providers = new HashMap<String, RangeProviderImp>();
        }
        MyLog.d(TAG, "RenRenProvider---ProviderImpMap 注册完成");
        
        OnCreate();
        
        return true;
    }
    
    /**
     * 
     * 返回一个应用返回的数据的格式，例如：
     * 1，要返回图片格式就返回 image/jpeg；
     * 2,要返回音频就返回 audio/mpeg4-generic
     * 
     * 当应用无法确定返回的数据的格式时 内容提供者 会使用 text/plain 替代
     * 
     */
    @Override
    public final String getType(Uri uri)
    {
        MyLog.d(TAG, "getType  " + uri );
        // A URI with no matching handler gives a null type instead of an exception.
        RangeProviderImp provider = matchUriToRangeProvider(uri);
        if (provider == null)
        {
            return null;
        }
        return provider.getType();
    }

    /**
     * 
     * 要求提供者能向表中添加新的数据。
     * insert() 方法接受的是Uri 要添加到的表以及一个包含新的数据的ContentValues 对象
     * 正是在Uri 中编码了希望进行添加的表的信息就以方法就能将数据添加到正确的表中。
     * 如果insert() 方法成功，则返回一个用于表示新的数据的Uri（对应数据库中一条数据），
     * 返回的格式能指向新添加的记录的URI，另外，能通知任何监听这次改动的ContentObservers 对象 
     */
    @Override
    public final Uri insert(Uri url, ContentValues values)
    {
        url.getPath();

        RangeProviderImp provider = matchUriToRangeProvider(url);
        if (provider == null)
        {
            return null;
        }
        // Opens or reuses the shared database for writing. The handler's onCreate runs before
        // every insert, with the same database and URI.
        SQLiteDatabase db = getDatabase(false);

        provider.onCreate(db, url);
        long id = provider.insert(db, url, values);
        Uri 返回id = ContentUris.withAppendedId(url, id);
        // 在改变后 调用 cursor requery
        getContext().getContentResolver().notifyChange(url, null);
        return 返回id;
    }

    /**
     * 要求提供者能根据提供的过滤器，从数据库中删除现有记录，
     */
    @Override
    public final int delete(Uri url, String where, String[] whereArgs)
    {
        MyLog.d(TAG, "delete  path " + url.getPath());
        RangeProviderImp provider = matchUriToRangeProvider(url);
        if (provider == null)
        {
            // With no matching handler nothing is deleted and no observers are notified.
            return 0;
        }
        SQLiteDatabase db = getDatabase(false);

        provider.onCreate(db, url);
        // The handler's count is returned unchanged, and observers of url are notified afterwards
        // even when nothing was deleted.
        int delres = provider.delete(db, url, where, whereArgs);
        // 在改变后 调用 cursor requery
        this.getContext().getContentResolver().notifyChange(url, null);
        return delres;
    }

    /**
     * 
     * query() 方法必须返回一个Cursor，该对象可以用它来遍历结果集。对可以查询的表的数目没有限制，只要能从提供者中被请求的数据，这些数据可以是数据库表中的数据，文本文件中的数据，XML 文档
     * 数据，从数据库中的数据动态计算得到的数据等等。
     * 
     * 通过Content Resolver(ContentResolver resolver =
     * Context.getContentResolver() ) 来访问ContentProvider，其query(),
     * update() , insert() , delete() 方法会被以同样名字回调。
     * 
     * 
     */
    @Override
    public final Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs,
            String sortOrder)
    {
        MyLog.d(TAG, "query  path " + url.getPath());
        RangeProviderImp provider = matchUriToRangeProvider(url);

        if (provider == null)
        {
            return null;
        }
        // readOnly only decides how the connection opens the first time; after that, every call,
        // read or write, reuses the same db.
        SQLiteDatabase db = getDatabase(true);

        provider.onCreate(db, url);

        Cursor cur = provider.query(db, url, projection, selection, selectionArgs, sortOrder);

        if (cur != null)
        {
            MyLog.d(TAG, "cur count" + cur.getCount());
            // Registers the cursor on the queried URI, so the notifyChange calls in insert, delete
            // and update reach whoever holds it.
            cur.setNotificationUri(getContext().getContentResolver(), url);
        }

        return cur;
    }

    /**
     * 要求提供者根据提供的过滤器参数，更新数据库中的行
     */
    @Override
    public final int update(Uri url, ContentValues values, String where, String[] whereArgs)
    {

        MyLog.d(TAG, "update  path " + url.getPath());
        RangeProviderImp provider = matchUriToRangeProvider(url);
        if (provider == null)
        {
            // With no matching handler, zero rows are updated and no observers are notified.
            return 0;
        }
        SQLiteDatabase db = getDatabase(false);

        provider.onCreate(db, url);
        int update = provider.update(db, url, values, where, whereArgs);
        // 在改变后 调用 cursor requery
        getContext().getContentResolver().notifyChange(url, null);
        return update;

    }

    @Override
    public final ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
        throws OperationApplicationException
    {
        // Wraps the whole batch in one transaction on the shared connection. super.applyBatch
        // sends each operation back through this provider's insert, update and delete, which reuse
        // db. If any operation throws, setTransactionSuccessful is skipped and endTransaction
        // rolls everything back.
        SQLiteDatabase db = getDatabase(false);
        db.beginTransaction();
        try
        {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        }
        finally
        {
            db.endTransaction();
        }
    }

/**
 * 返回一个数据库对象 
 * @param readOnly
 * @return
 */
private SQLiteDatabase getDatabase(boolean readOnly)
{
    // The helper is created on first use, not in onCreate.
    if (dbHelper == null){
    	dbHelper = new DatabaseHelper(getContext());
    }
    
    // An existing connection is reused whatever readOnly is.
    if (db == null)
    {
        if(readOnly){
        	db = dbHelper.getReadableDatabase();
        }else{
        	db = dbHelper.getWritableDatabase();
        }
    }
    if (db == null){
    	MyLog.d(TAG, "RenRenProvider getDatabaseHelper  db==null");
    	return null;
    }
    // On a path mismatch, ProtectDBPath has already swapped in a new dbHelper. The old connection
    // is closed here and a fresh one is opened from the new helper, and the path is not checked
    // again.
    if (!ProtectDBPath(getContext(), db)){
    	
    	if (db.isOpen()){
    		db.close();
    	}
    	db = null;
    	if(readOnly){
        	db = dbHelper.getReadableDatabase();
        }else{
        	db = dbHelper.getWritableDatabase();
        }
    }
    return db;
    
}

    /**
     * 保证数据库路径正确
     * 
     * @param context
     * @param db
     * @return
     */
    private final boolean ProtectDBPath(Context context, SQLiteDatabase db)
    {
        String dbpath = db.getPath();
        
        // Expected path: for example, directory /data/app/db/ and name books.db give
        // /data/app/db/books.db, and any difference from db.getPath() counts as wrong.
        String corredbpath = getSDCardDatabaseDirPathName() + getDatabaseName();

        File f = new File(dbpath);

        // Either the file is gone from disk or the connection points elsewhere. In both cases a
        // new helper is built, so the next open goes through it.
        if (!f.exists() || !corredbpath.equals(dbpath))
        {

            MyLog.d(TAG, "=================重新创建数据库了!");

            // The old helper is closed only while its mIsInitializing flag is set; otherwise it is
            // dropped without close, and getDatabase closes the connection itself.
            if (dbHelper!=null&&dbHelper.mIsInitializing){
            	dbHelper.close();
            }
            dbHelper = null;
            
            dbHelper = new DatabaseHelper(context);
            return false;
        }
        return true;
    }

    /**
     * 将数据库操作专程不同的 provider 进行相应的操作
     * @param url 具体的数据库操作界面
     * @return
     */
    public final RangeProviderImp matchUriToRangeProvider(Uri url)
    {
        if (url == null)
        {
            return null;
        }
        String path = url.getPath();
        // Example: the path /a.b.Table/rows gives p = 0 and ep = 10 (the second slash), so the key
        // is a.b.Table.
        if (path != null && path.startsWith("/"))
        {
            int length = path.length();
            // The path starts with a slash, so p is 0; a path that is just / is rejected here.
            int p = path.indexOf("/");
            if (p== length-1){
            	return null;
            }

            // The URI needs a second segment: for /a.b.Table alone, ep is -1 and substring(1, -1)
            // throws StringIndexOutOfBoundsException.
            int ep = path.indexOf("/", p + 1);

            return getRangeProviderImpByKey(path.substring(p+1, ep));
            
        }
        MyLog.d(TAG, "RenRenProvider  matchUriToRangeProvider path Exception ");
        return null;

    }

    /**
     * 根据Key 从Map 中拿出来Value—RangeProvider ，如果没有就取反射一个新的
     * 
     * @param key
     * @return
     */
    private RangeProviderImp getRangeProviderImpByKey(String key)
    {

        // An empty key, or a map not yet created by onCreate, yields null.
        if (!TextUtils.isEmpty(key) && providers != null)
        {
            if (providers == null)
            {
                providers = new HashMap<String, RangeProviderImp>();
            }
            else
            {
                Set<String> keys = providers.keySet();
                Iterator<String> it = keys.iterator();
                while (it.hasNext())
                {
                    String keyStr = it.next();
                    if (keyStr.equals(key))
                    {
                        return providers.get(keyStr);
                    }
                }
            }
            // On a cache miss the key is used as a class name. A failed load returns null and is
            // not cached, so the next call with that key tries reflection again.
            RangeProviderImp imp = getRangeProviderImpByClassName(key);
            
            if (imp != null)
            {
                providers.put(key, imp);
            }
            return imp;
        }
        return null;
    }

    /**
     * 根据类名获取一个 java 的对象实例 详见 Java 反射机制
     * 
     * @param key
     * @return
     */
    private RangeProviderImp getRangeProviderImpByClassName(String key)
    {
        RangeProviderImp imp = null;
        try
        {
            // Requires an accessible no-argument constructor. A loaded class that does not
            // implement RangeProviderImp throws ClassCastException, which none of these catch
            // blocks handle.
            imp = (RangeProviderImp) Class.forName(key).newInstance();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        return imp;
    }

    private class DatabaseHelper extends SDSQLiteOpenHelper
    {

        public DatabaseHelper(Context context)
        {
            // The database name and version come from the enclosing provider's abstract methods.
            super(context, DbBaseProvider.this.getDatabaseName(), null, DbBaseProvider.this.getDatabaseVersion());
        }

        @Override
        public String getSDCardDatabaseDirPath()
        {
        	// Uses the same directory value that ProtectDBPath compares against.
        	return getSDCardDatabaseDirPathName(); 
        }
        /**
         * 只执行一次
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {

        }

        /**
         * Each class named by OnUpgradeHelp is instantiated fresh rather than taken from the
         * providers cache, and gets both version numbers. Names that fail to load are skipped.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            ArrayList<String> msg = OnUpgradeHelp(); 
            if (msg == null)
            {
                return;
            }

            for (int i = 0; i < msg.size(); i++)
            {
                String msgStr = msg.get(i);
                RangeProviderImp imp = getRangeProviderImpByClassName(msgStr);

                
                if (imp != null)
                {
                    imp.onUpgrade(db, oldVersion, newVersion);
                }
            }

        }

    }

}
