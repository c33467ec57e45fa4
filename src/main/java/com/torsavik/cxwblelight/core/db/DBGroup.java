/*
 * Keeps groups in table t_group of cxwblelight.db, one row per group keyed by its hex id. Each
 * static call opens its own helper on the application context and closes it with
 * try-with-resources, so no connection stays open between calls. getGroups maps every column onto
 * a GroupModel. addGroup reads those groups to choose a free id before inserting. updateGroup
 * rewrites a row by id. Inserts and updates both build their row through values, so written
 * columns match the schema. The first open of a new database creates the table and the all-lamps
 * row.
 */
package com.torsavik.cxwblelight.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torsavik.cxwblelight.R;
import com.torsavik.cxwblelight.app.App;
import com.torsavik.cxwblelight.models.GroupModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stores the groups in SQLite. A new database holds the all-lamps group "FF".
 */
public class DBGroup extends SQLiteOpenHelper {

    private static final String TABLE = "t_group";
    /**
     * Columns match values and getGroups name for name; booleans go in INTEGER columns and floats
     * in REAL ones, and groupId as primary key keeps ids unique.
     */
    private static final String SCHEMA = "CREATE TABLE " + TABLE + " (groupId TEXT PRIMARY KEY, groupName TEXT,"
            + " deviceType INTEGER, groupedType INTEGER, colorTemp REAL, colorTempBrightness REAL,"
            + " colorTempModeIndex INTEGER, isOn INTEGER, isAidOn INTEGER, isRgbOn INTEGER, isFanOn INTEGER,"
            + " rgb INTEGER, rgbAngle REAL, rgbActualRadius REAL, rgbBrightness REAL, speed REAL, timeInterval INTEGER)";

    /**
     * Needed only by onCreate, to read the localized all-lamps name.
     */
    private final Context mContext;

    private DBGroup(Context context) {
        // Version 1; onCreate runs only when the database file is first created, so an existing
        // install keeps its table as it is.
        super(context, "cxwblelight.db", null, 1);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SCHEMA);

        GroupModel group = new GroupModel();
        // addGroup collects this id with the others, so it never hands out FF again.
        group.setGroupId("FF");
        group.setGroupName(mContext.getString(R.string.all_lamps));
        group.setDeviceType(1);
        group.setGroupedType(1);
        // Uses the db passed to onCreate, because this runs while the helper is still opening the
        // database.
        db.insert(TABLE, null, values(group));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static List<GroupModel> getGroups() {
        List<GroupModel> groups = new ArrayList<>();
        try (DBGroup helper = new DBGroup(App.getApplication());
             Cursor cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                GroupModel group = new GroupModel();
                group.setGroupId(cursor.getString(cursor.getColumnIndexOrThrow("groupId")));
                group.setGroupName(cursor.getString(cursor.getColumnIndexOrThrow("groupName")));
                group.setDeviceType(cursor.getInt(cursor.getColumnIndexOrThrow("deviceType")));
                group.setGroupedType(cursor.getInt(cursor.getColumnIndexOrThrow("groupedType")));
                group.setColorTemp(cursor.getFloat(cursor.getColumnIndexOrThrow("colorTemp")));
                group.setColorTempBrightness(cursor.getFloat(cursor.getColumnIndexOrThrow("colorTempBrightness")));
                group.setColorTempModeIndex(cursor.getInt(cursor.getColumnIndexOrThrow("colorTempModeIndex")));
                // Booleans are read back as true for any nonzero stored value.
                group.setIsOn(cursor.getInt(cursor.getColumnIndexOrThrow("isOn")) != 0);
                group.setIsAidOn(cursor.getInt(cursor.getColumnIndexOrThrow("isAidOn")) != 0);
                group.setIsRgbOn(cursor.getInt(cursor.getColumnIndexOrThrow("isRgbOn")) != 0);
                group.setIsFanOn(cursor.getInt(cursor.getColumnIndexOrThrow("isFanOn")) != 0);
                group.setRgb(cursor.getInt(cursor.getColumnIndexOrThrow("rgb")));
                group.setRgbAngle(cursor.getFloat(cursor.getColumnIndexOrThrow("rgbAngle")));
                group.setRgbActualRadius(cursor.getFloat(cursor.getColumnIndexOrThrow("rgbActualRadius")));
                group.setRgbBrightness(cursor.getFloat(cursor.getColumnIndexOrThrow("rgbBrightness")));
                group.setSpeed(cursor.getFloat(cursor.getColumnIndexOrThrow("speed")));
                group.setTimeInterval(cursor.getLong(cursor.getColumnIndexOrThrow("timeInterval")));
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * Stores a new group under the lowest group id that no group uses yet.
     */
    public static void addGroup(int groupedType, int deviceType, String name) {
        List<String> ids = new ArrayList<>();
        for (GroupModel group : getGroups()) {
            ids.add(group.getGroupId());
        }
        int id = 1;
        // Tries ids from 1 upward as two-digit uppercase hex. Example: stored FF, 01, 02, 04 gives
        // 01 and 02 taken, so "03" is used. Id 10 formats as "0A".
        while (ids.contains(String.format(Locale.US, "%02X", id))) {
            id++;
        }
        GroupModel group = new GroupModel();
        group.setGroupId(String.format(Locale.US, "%02X", id));
        group.setGroupName(name);
        group.setGroupedType(groupedType);
        group.setDeviceType(deviceType);
        // The new row carries the default state of a fresh GroupModel: zeros and false.
        try (DBGroup helper = new DBGroup(App.getApplication())) {
            helper.getWritableDatabase().insert(TABLE, null, values(group));
        }
    }

    public static void updateGroup(GroupModel group) {
        try (DBGroup helper = new DBGroup(App.getApplication())) {
            // Every column is overwritten from the model; if its id is not stored, no row changes.
            helper.getWritableDatabase().update(TABLE, values(group), "groupId = ?", new String[]{group.getGroupId()});
        }
    }

    /**
     * Shared by onCreate, addGroup and updateGroup, so all three write the same column set.
     */
    private static ContentValues values(GroupModel group) {
        ContentValues values = new ContentValues();
        values.put("groupId", group.getGroupId());
        values.put("groupName", group.getGroupName());
        values.put("deviceType", group.getDeviceType());
        values.put("groupedType", group.getGroupedType());
        values.put("colorTemp", group.getColorTemp());
        values.put("colorTempBrightness", group.getColorTempBrightness());
        values.put("colorTempModeIndex", group.getColorTempModeIndex());
        values.put("isOn", group.getIsOn());
        values.put("isAidOn", group.getIsAidOn());
        values.put("isRgbOn", group.getIsRgbOn());
        values.put("isFanOn", group.getIsFanOn());
        values.put("rgb", group.getRgb());
        values.put("rgbAngle", group.getRgbAngle());
        values.put("rgbActualRadius", group.getRgbActualRadius());
        values.put("rgbBrightness", group.getRgbBrightness());
        values.put("speed", group.getSpeed());
        values.put("timeInterval", group.getTimeInterval());
        return values;
    }
}
