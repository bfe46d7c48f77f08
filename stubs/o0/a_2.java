/* Stand-in for AndroidX DocumentFile (short name o0.a_2): a document uri whose size and modification time
   are read from its ContentResolver (DocumentsContract columns). */
package o0;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

public class a_2 {

    private final Context context;
    private final Uri uri;

    private a_2(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /** fromSingleUri */
    public static a_2 a(Context context, Uri singleUri) {
        return new a_2(context, singleUri);
    }

    /** fromTreeUri: the tree's top document, or null when the uri is no document tree. */
    public static a_2 b(Context context, Uri treeUri) {
        try {
            String id = DocumentsContract.isDocumentUri(context, treeUri)
                    ? DocumentsContract.getDocumentId(treeUri)
                    : DocumentsContract.getTreeDocumentId(treeUri);
            return new a_2(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, id));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** getUri */
    public Uri c() {
        return uri;
    }

    /** lastModified, 0 when unknown */
    public long d() {
        return queryLong(DocumentsContract.Document.COLUMN_LAST_MODIFIED);
    }

    /** length, 0 when unknown */
    public long e() {
        return queryLong(DocumentsContract.Document.COLUMN_SIZE);
    }

    private long queryLong(String column) {
        try (Cursor c = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return c.getLong(0);
            }
        } catch (Exception e) {
            // no provider or no such column: unknown
        }
        return 0;
    }
}
