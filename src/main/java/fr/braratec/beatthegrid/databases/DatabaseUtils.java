/*
 * Turns the rows of a database cursor into a list of word pairs, each pair read from a given
 * column and the column after it.
 */
package fr.braratec.beatthegrid.databases;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class DatabaseUtils {

    public static List<List<String>> buildWordListFromCursor(int columnIndex, Cursor cursor) {

        List<List<String>> lWordsList = new ArrayList<>(cursor.getCount());

        if (cursor.getCount() > 0) {
            // The do-while reads the current row before moving, so the cursor must already sit on
            // its first row; each row yields the strings of columnIndex and columnIndex + 1.
            do {

                final List<String> lList = new ArrayList<>(2);
                lList.add(0, cursor.getString(columnIndex));
                lList.add(1, cursor.getString(columnIndex + 1));

                lWordsList.add(lList);

            } while (cursor.moveToNext());
        }

        return lWordsList;
    }
}
