/* Stand-in for AndroidX DocumentFile: a document uri whose size and modification time
   are read from its ContentResolver (DocumentsContract columns). */
package androidx.documentfile.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

public class DocumentFile {

    private final Context context;
    private final Uri uri;

    private DocumentFile(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public static DocumentFile fromSingleUri(Context context, Uri singleUri) {
        return new DocumentFile(context, singleUri);
    }

    /** The tree's top document, or null when the uri is no document tree. */
    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        try {
            String id = DocumentsContract.isDocumentUri(context, treeUri)
                    ? DocumentsContract.getDocumentId(treeUri)
                    : DocumentsContract.getTreeDocumentId(treeUri);
            return new DocumentFile(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, id));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public Uri getUri() {
        return uri;
    }

    /** 0 when unknown */
    public long lastModified() {
        return queryLong(DocumentsContract.Document.COLUMN_LAST_MODIFIED);
    }

    /** 0 when unknown */
    public long length() {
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
