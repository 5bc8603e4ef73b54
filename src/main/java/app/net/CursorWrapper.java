/*
 * Thin wrapper over an Android Cursor that looks up each column by name on every read; callers
 * advance with moveToNext and release it with close.
 */
package app.net;

import android.database.Cursor;

import java.util.HashMap;

public class CursorWrapper {


    private Cursor cursor;

    public CursorWrapper(Cursor cursor){
        setCursor(cursor);
    }

    private void setCursor(Cursor cursor){
        this.cursor = cursor;
    }

    public Double getDouble(String columnName){
        // getColumnIndex returns -1 for an unknown name and these getters don't check it, so
        // hasColumn can test a name first.
        int i = cursor.getColumnIndex(columnName);
        return cursor.getDouble(i);
    }



    public void close(){
        cursor.close();
    }

    public int getCount(){
        return cursor.getCount();
    }

    public int getInt(String columnName){
        int i = cursor.getColumnIndex(columnName);
        return cursor.getInt(i);
    }

    public String getString(String columnName){
        int i = cursor.getColumnIndex(columnName);
        return cursor.getString(i);
    }
    /**
     * Copies every column of the current row as strings keyed by column name, so the cursor must
     * sit on a row, for example after moveToNext returned true.
     */
    public HashMap<String, String> getRow(){
        HashMap<String, String> map = new HashMap<String, String>();
        String [] columnNames = cursor.getColumnNames();
        for(String columnName: columnNames){
            int i = cursor.getColumnIndex(columnName);
            map.put(columnName, cursor.getString(i));
        }
        return map;
    }

    public Boolean moveToNext(){
        return cursor.moveToNext();
    }


    public boolean hasColumn(String columnName){
        int i = cursor.getColumnIndex(columnName);
        if(i != -1){
            return true;
        }else {
            return false;
        }
    }
}
