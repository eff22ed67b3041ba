/*
 * Resolves an image Uri to a file system path. File Uris give their own path, and document Uris
 * from three system providers are mapped to a storage path or a media or downloads query. Any
 * other Uri is queried directly for its data column.
 */
package com.jalsatro.jalsatro_android.global.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * File path of an image Uri: a file Uri as it is, a content Uri through its provider's data
 * column. Null when no path is found.
 */
public class RealPathUtil {

    public static String getRealPath(Context ctx, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // A document Uri's id must be unpacked first; other content Uris are asked for the data
        // column as they are.
        if (DocumentsContract.isDocumentUri(ctx, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // "primary:DCIM/a.jpg"
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                case "com.android.providers.downloads.documents":
                    return getDataColumn(ctx, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId)), null, null);
                // The number after the colon selects the row by _ID in the external images table.
                case "com.android.providers.media.documents":
                    // "image:1234"
                    return getDataColumn(ctx, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
                default:
                    // Documents from any other provider give null.
                    return null;
            }
        }
        return getDataColumn(ctx, uri, null, null);
    }

    private static String getDataColumn(Context ctx, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // A null cursor means the provider could not be queried, and null is returned.
        Cursor cursor = ctx.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result gives null. The finally block closes the cursor on every path,
            // including a throw from getColumnIndexOrThrow.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            cursor.close();
        }
    }
}
