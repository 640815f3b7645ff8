package fr.braratec.beatthegrid.databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import fr.braratec.beatthegrid.R;

import java.util.Locale;

/**
 * Read-only access to the word library that is shipped as an asset and copied on first open.
 */
public class WordsDatabase extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "words_library.db";
    private SQLiteDatabase mDatabase;
    // ... Closed state flag
    private boolean mIsClosed;

    //******************************************************************************************************************
    // Constructor & Methods
    //******************************************************************************************************************
    public WordsDatabase(Context context) {

        // The schema version comes from a resource, so raising that integer triggers the asset
        // helper's upgrade path.
        super(context, DATABASE_NAME, null, context.getResources().getInteger(R.integer.config_database_version));

        // A forced upgrade replaces the database copy instead of running upgrade scripts when the
        // version changes.
        setForcedUpgrade();

        mDatabase = getReadableDatabase();
        mIsClosed = false;
    }

    /**
     * Idempotent: later calls do nothing until checkDatabaseState reopens the connection.
     */
    public void closeDatabaseConnection() {

        if (!mIsClosed) {
            mDatabase.close();
            this.close();
            mIsClosed = true;
        }
    }

    /**
     * Every query calls this first, so a query made after closeDatabaseConnection reopens the
     * database instead of failing.
     */
    private void checkDatabaseState() {

        if (mIsClosed) {
            mDatabase = getReadableDatabase();
            mIsClosed = false;
        }
    }

    //******************************************************************************************************************
    // Methods
    //******************************************************************************************************************
    public Cursor getRandomWords(String tableName, int length, int number) {

        checkDatabaseState();

        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        final String[] projection = {TablesConstants.ENTRY_WORD, TablesConstants.ENTRY_WORD_COMPLETE};
        // Table names are stored in lower case, so "FR" becomes "fr".
        final String tableNameRef = tableName.toLowerCase(Locale.getDefault());
        // length is an int concatenated into the clause, giving for example "LENGTH=5".
        final String selection = TablesConstants.ENTRY_LENGTH + SqlUtils.EQUALS + length;
        final String randomFunction = SqlUtils.FUNC_RANDOM;
        final String limit = String.valueOf(number);

        queryBuilder.setTables(tableNameRef);
        // Ordering by RANDOM() and applying the limit picks a different sample on each call; for
        // example, number 3 gives at most 3 rows.
        final Cursor cursor = queryBuilder.query(mDatabase, projection, selection, null, null, null, randomFunction, limit);
        // Positions the cursor on the first row so that buildWordListFromCursor can start reading
        // immediately.
        cursor.moveToFirst();

        return cursor;
    }

    /**
     * Get the words matching a given pattern
     *
     * @param tableName The database table name
     * @param pattern   The search pattern
     * @return A {@link Cursor} over the matching words
     */
    private Cursor getWordsFromSequence(String tableName, String pattern) {

        checkDatabaseState();

        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        final String[] projection = {TablesConstants.ENTRY_WORD, TablesConstants.ENTRY_WORD_COMPLETE};

        // The pattern is bound as an argument rather than concatenated into the SQL
        final String selection = TablesConstants.ENTRY_WORD + SqlUtils.CLAUSE_LIKE + "?";
        // The pattern may hold LIKE wildcards such as "_" or "%".
        final String[] selectionArgs = {String.valueOf(pattern)};

        final String tableNameRef = tableName.toLowerCase(Locale.getDefault());
        builder.setTables(tableNameRef);
        final Cursor cursor = builder.query(mDatabase, projection, selection, selectionArgs, null, null, null);
        cursor.moveToFirst();

        return cursor;
    }

    /**
     * Get a number of words for a given pattern
     *
     * @param tableName The database table name
     * @param pattern   The search pattern
     * @return A number of words
     */
    public int getNumberOfWordsFromSequence(String tableName, String pattern) {

        checkDatabaseState();

        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        final String[] projection = {String.format(SqlUtils.FUNC_COUNT, TablesConstants.ENTRY_WORD)};

        // The pattern is bound as an argument rather than concatenated into the SQL
        final String selection = TablesConstants.ENTRY_WORD + SqlUtils.CLAUSE_LIKE + "?";
        final String[] selectionArgs = {String.valueOf(pattern)};

        final String tableNameRef = tableName.toLowerCase(Locale.getDefault());
        builder.setTables(tableNameRef);
        final Cursor cursor = builder.query(mDatabase, projection, selection, selectionArgs, null, null, null);
        cursor.moveToFirst();

        // COUNT always returns one row, so column 0 holds the match count, which is 0 when nothing
        // matches.
        final int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
