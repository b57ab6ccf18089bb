/*
 * Reads every path value from the biaoqing table of a bundled SQLite database. openDatabase opens
 * the app's copy in its database directory, first copying the file out of the assets when it is
 * absent. loadEmoticonPaths queries that database, collects the paths in cursor order and closes
 * the cursor and then the database.
 */
package com.landeza.emotionmake.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.landeza.emotionmake.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaListProvider {

    public static List<String> loadEmoticonPaths(){

        SQLiteDatabase db = new MediaListProvider().openDatabase(App.getInstance());
        Cursor cursor=db.rawQuery("select * from biaoqing",null);
        List<String> list = new ArrayList<String>();

        // moveToFirst is false on an empty table, so the method then returns an empty list.
        if( cursor.moveToFirst() ){
            /*结果集指针下移到下一位*/
            do {
                list.add(
                        cursor.getString(cursor.getColumnIndex("path")));
            } while(cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return list;
    }
    public SQLiteDatabase openDatabase(Context context) {
        // getParent strips the file name, leaving the directory that will hold the database file.
        String databaseFilename = context.getDatabasePath("biaoqing.db").getParent();   //指定要创建的路径
        String dirPath= databaseFilename;
        databaseFilename = databaseFilename + "/biaoqing.db";   //指定要创建的文件名

        File databasefile = new File(databaseFilename);
        if (databasefile.exists()) {   //如果有了数据库，直接以读写方式返回该数据库
            Log.i("test", "存在数据库");
            return SQLiteDatabase.openOrCreateDatabase(databasefile, null);
        }else {
            File dir = new File(dirPath);   //创建文件夹文件
            Log.i("test", "dir=" + dir);
            // mkdir makes only the last directory level and returns false when it already exists;
            // the copy goes ahead in either case.
            if (dir.mkdir()) {   //创建成功返回true，否则返回false
                Log.i("test", "创建成功");
            }else {
                Log.i("test", "创建失败");
            }
            // Both streams are closed however the copy ends.
            try (InputStream is = context.getAssets().open("biaoqing.db");   //获取数据库输入流对象
                 FileOutputStream fos = new FileOutputStream(databasefile)) {   //获取出输出流对象
                Log.i("test", is + "");
                // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
                byte[] buffer = new byte[1024];   //定义字节数组
                int count = 0;
                while ((count = is.read(buffer)) > 0) {   //当从输入的数据库里读出的数据大于0的时候将读取的数据写入到指定的数据库里
                    fos.write(buffer, 0, count);
                }
                //将输入和输出流关掉
                fos.flush();
                fos.close();
                is.close();
                // The file now exists, so this second call takes the first branch and opens the
                // copy.
                return openDatabase(context);
            } catch (IOException e) {   //当数据库读取出现异常
                e.printStackTrace();
                // A partly copied file is removed, so the next call copies again instead of
                // opening it.
                databasefile.delete();
            }
        }

        // Reached only when the copy threw an IOException.
        return null;
    }
}
