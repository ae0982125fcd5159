// Stand-in for the phone's media store and contacts provider, as phones before Android 10 kept
// them: it keeps the rows that it is given, one table per URI, and finds them by the id at the
// end of a URI or by a "column=?" selection.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProviderStandIn extends ContentProvider {

    private final Map<String, List<ContentValues>> tables = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> rows = table(uri);
        ContentValues row = new ContentValues(values);
        row.put("_id", rows.size() + 1);
        rows.add(row);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = select(uri, selection, selectionArgs);
        String[] columns = projection;
        if (columns == null) {
            Set<String> names = new LinkedHashSet<>();
            names.add("_id");
            for (ContentValues row : rows) {
                names.addAll(row.keySet());
            }
            columns = names.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<ContentValues> rows = select(uri, selection, selectionArgs);
        for (ContentValues row : rows) {
            row.putAll(values);
        }
        return rows.size();
    }

    @Override
    public String getType(Uri uri) {
        List<ContentValues> rows = select(uri, null, null);
        return rows.isEmpty() ? null : rows.get(0).getAsString("mime_type");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Every delete throws in this stub, unlike the platform providers, which remove the
        // matching rows.
        throw new UnsupportedOperationException("delete");
    }

    private List<ContentValues> table(Uri uri) {
        String key = hasId(uri) ? uri.toString().substring(0, uri.toString().lastIndexOf('/')) : uri.toString();
        return tables.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private List<ContentValues> select(Uri uri, String selection, String[] selectionArgs) {
        String column = null;
        String value = null;
        if (hasId(uri)) {
            column = "_id";
            value = uri.getLastPathSegment();
        } else if (selection != null) {
            column = selection.replace("?", "").replace("=", "").trim();
            value = selectionArgs[0];
        }
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : table(uri)) {
            if (column == null || value.equals(row.getAsString(column))) {
                found.add(row);
            }
        }
        return found;
    }

    private static boolean hasId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }
}
