/*
 * Keeps one stored integer, taille_offre, in a local SQLite table so a count survives restarts:
 * insertNotify adds the row, update_notify overwrites the row whose idNotify is 1, and voirnew
 * reads a value back.
 */
package zenvotia.sim2gmcommerce;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseManager extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "Ecollecte.db";

    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    public void onCreate(SQLiteDatabase db) {
        String createTable ="create table Alert_Notification(idNotify integer primary key autoincrement,"
                +"taille_offre integernull)";
        db.execSQL(createTable);
        Log.i("DATABASE","On Creer");
    }
    /**
     * Drops and recreates the table, so the stored count is lost and insertNotify must run again
     * before voirnew.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table Alert_Notification");
        onCreate(db);
    }

    public void update_notify(int new_taille) {
        String sql = "update Alert_Notification set taille_offre ="+new_taille+" where idNotify = 1" ;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
    }
    /**
     * Expects at least one row: on an empty table moveToFirst finds nothing and getInt(0) has no
     * row to read, so insertNotify must have run first.
     */
    public int  voirnew() {
        String selectQuery = "select taille_offre from Alert_Notification limit " + 1 + " ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor ds = db.rawQuery(selectQuery,null);
        ds.moveToFirst();
        int nb_new = ds.getInt(0);
        ds.close();
        return  nb_new;
    }

    /**
     * Each call adds a new row; the first row in a fresh table gets idNotify 1, which is the row
     * update_notify changes.
     */
    public void insertNotify(int new_taille_offe) {
        String sql = "insert into Alert_Notification";
        sql +=" (taille_offre)";
        sql += " values (" + new_taille_offe + ")";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
        Log.i("DATABASE","On insert");
    }

}
