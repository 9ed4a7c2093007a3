package com.mimerex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mimerex.objects.ActivityCodeListObject;
import com.mimerex.objects.ActivityListObject;
import com.mimerex.objects.FormListObject;
import com.mimerex.objects.SubmitDataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline store: cached answers of the report form, activity codes and activity lists, and
 * the reports saved while offline.
 */
public class DBManager {
    private static final String DB_NAME = "mimerex.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_FORM = "form_list";
    private static final String TABLE_ACTIVITY_CODE = "activity_code_list";
    private static final String TABLE_ACTIVITY_LIST = "activity_list";
    private static final String TABLE_SUBMIT_DATA = "submit_data";

    private final DatabaseHelper helper;
    private SQLiteDatabase database;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String table : new String[]{TABLE_FORM, TABLE_ACTIVITY_CODE, TABLE_ACTIVITY_LIST}) {
                db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, jsonString TEXT)");
            }
            db.execSQL("CREATE TABLE " + TABLE_SUBMIT_DATA + " (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, "
                    + "jsonString TEXT, eggiImages TEXT, areaImages TEXT, remarkImages TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public DBManager(Context context) {
        helper = new DatabaseHelper(context);
    }

    public void open() {
        database = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    private void insert(String table, String date, String jsonString) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("jsonString", jsonString);
        database.insert(table, null, values);
    }

    /**
     * The (date, jsonString) rows of a cache table in insertion order.
     */
    private List<String[]> getAll(String table) {
        List<String[]> rows = new ArrayList<>();
        Cursor cursor = database.query(table, new String[]{"date", "jsonString"}, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            rows.add(new String[]{cursor.getString(0), cursor.getString(1)});
        }
        cursor.close();
        return rows;
    }

    public void insertForm(String date, String jsonString) {
        insert(TABLE_FORM, date, jsonString);
    }

    public List<FormListObject> getAllForms() {
        List<FormListObject> list = new ArrayList<>();
        for (String[] row : getAll(TABLE_FORM)) {
            FormListObject object = new FormListObject();
            object.date = row[0];
            object.jsonString = row[1];
            list.add(object);
        }
        return list;
    }

    public boolean deleteForms() {
        return database.delete(TABLE_FORM, null, null) > 0;
    }

    public void insertActivityCode(String date, String jsonString) {
        insert(TABLE_ACTIVITY_CODE, date, jsonString);
    }

    public List<ActivityCodeListObject> getAllActivityCode() {
        List<ActivityCodeListObject> list = new ArrayList<>();
        for (String[] row : getAll(TABLE_ACTIVITY_CODE)) {
            ActivityCodeListObject object = new ActivityCodeListObject();
            object.date = row[0];
            object.jsonString = row[1];
            list.add(object);
        }
        return list;
    }

    public void deleteActivityCodeList() {
        database.delete(TABLE_ACTIVITY_CODE, null, null);
    }

    public void insertActivityList(String date, String jsonString) {
        insert(TABLE_ACTIVITY_LIST, date, jsonString);
    }

    public List<ActivityListObject> getAllActivityList() {
        List<ActivityListObject> list = new ArrayList<>();
        for (String[] row : getAll(TABLE_ACTIVITY_LIST)) {
            ActivityListObject object = new ActivityListObject();
            object.date = row[0];
            object.jsonString = row[1];
            list.add(object);
        }
        return list;
    }

    public void deleteActivityList() {
        database.delete(TABLE_ACTIVITY_LIST, null, null);
    }

    public void insertSubmitData(SubmitDataObject data) {
        ContentValues values = new ContentValues();
        values.put("date", data.getDate());
        values.put("jsonString", data.getJsonString());
        values.put("eggiImages", data.getEggiImages());
        values.put("areaImages", data.getAreaImages());
        values.put("remarkImages", data.getRemarkImages());
        database.insert(TABLE_SUBMIT_DATA, null, values);
    }

    public List<SubmitDataObject> getAllSubmitData() {
        List<SubmitDataObject> list = new ArrayList<>();
        Cursor cursor = database.query(TABLE_SUBMIT_DATA, new String[]{"id", "date", "jsonString", "eggiImages",
                "areaImages", "remarkImages"}, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            SubmitDataObject object = new SubmitDataObject();
            object.setRow_id(cursor.getInt(0));
            object.setDate(cursor.getString(1));
            object.setJsonString(cursor.getString(2));
            object.setEggiImages(cursor.getString(3));
            object.setAreaImages(cursor.getString(4));
            object.setRemarkImages(cursor.getString(5));
            list.add(object);
        }
        cursor.close();
        return list;
    }

    public boolean deleteSubmitDataWithKey(int rowId) {
        return database.delete(TABLE_SUBMIT_DATA, "id = ?", new String[]{String.valueOf(rowId)}) > 0;
    }
}
