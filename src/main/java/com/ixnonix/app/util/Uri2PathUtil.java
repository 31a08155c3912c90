/*
 * Resolves a content or file Uri to a filesystem path string, choosing a strategy from the running
 * SDK level: a plain ContentResolver query below API 11, a CursorLoader query for API 11 to 18,
 * and from API 19 a branch over document Uris by provider authority. Every strategy ends by
 * reading the MediaStore DATA column of the first matching row, and getDataColumn is the shared
 * query helper used by the API 19 branch. Callers get null whenever no row, column or branch
 * matches.
 */
package com.ixnonix.app.util;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.ixnonix.app.base.App;

public class Uri2PathUtil
{

	/**
	 * 根据不同的系统获取Uri所对应的真实的路径
	 * 
	 * @param uri
	 *            Uri
	 * @return 实际路径
	 */
	public static String getRealPathFromUri(Uri uri)
	{
		// The empty initial value is always overwritten by one of the three branches, so callers
		// can still receive null.
		String imagePath = "";
		// All three strategies use the application context from App, so callers never pass a
		// Context.
		int sysVersion = Build.VERSION.SDK_INT;
		if (sysVersion < 11)
			imagePath = getRealPathFromUri_BelowApi11(App.context(), uri);
		else if (sysVersion < 19)
			imagePath = getRealPathFromUri_Api11To18(App.context(), uri);
		else
			imagePath = getRealPathFromUri_AboveApi19(App.context(), uri);
		return imagePath;
	}

	/**
	 * Only reached when SDK_INT is 19 or higher, which getRealPathFromUri checks before calling.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static String getRealPathFromUri_AboveApi19(Context context, Uri uri)
	{
		String filePath = null;
		if (DocumentsContract.isDocumentUri(context, uri))
		{
			// 如果是document类型的 uri, 则通过document id来进行处理
			String documentId = DocumentsContract.getDocumentId(uri);
			if (isExternalStorageDocument(uri))
			{
				// External storage document ids have the form volume:relative path, so
				// "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg" and yields the
				// external storage directory plus "/DCIM/a.jpg"; any other volume leaves filePath
				// null.
				String[] split = documentId.split(":");
				if ("primary".equalsIgnoreCase(split[0]))
					filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if (isDownloadsDocument(uri)) // DownloadsProvider
			{
				try
				{
					// The downloads document id is parsed as a numeric row id and appended to the
					// public downloads Uri; a non-numeric id throws NumberFormatException, which
					// is caught below and gives null.
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
					filePath = getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e)
				{
					filePath = null;
				}
			} else if (isMediaDocument(uri)) // MediaProvider
			{
				// 使用':'分割，前半部分为媒体类型，后半部分为id
				String[] split = documentId.split(":");
				// For example "image:42" selects the Images table and queries _ID = 42; any type
				// other than image, video or audio falls back to the external Files table.
				String type = split[0];
				Uri contentUri;
				if ("image".equals(type))
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				else if ("video".equals(type))
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				else if ("audio".equals(type))
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				else
					contentUri = MediaStore.Files.getContentUri("external");

				// The _ID column name comes from BaseColumns and is the same in every MediaStore
				// table, so the Images constant also works for the video, audio and files queries.
				String selection = MediaStore.Images.Media._ID + "=?";
				String[]	selectionArgs =	{ split[1] };
				filePath = getDataColumn(context, contentUri, selection, selectionArgs);
			}
		} else // 非document类型的 Uri
		{
			// For non-document Uris, a content scheme is queried directly for DATA and a file
			// scheme returns its path unchanged; any other scheme returns null.
			if ("content".equalsIgnoreCase(uri.getScheme()))
				filePath = getDataColumn(context, uri, null, null);
			else if ("file".equalsIgnoreCase(uri.getScheme()))
				filePath = uri.getPath();
		}
		return filePath;
	}

	@SuppressWarnings("deprecation")
	private static String getRealPathFromUri_Api11To18(Context context, Uri contentUri)
	{
		// DATA is the MediaStore column that holds the file path.
		String[] proj = { MediaStore.Images.Media.DATA };
		String result = null;

		// Calling loadInBackground directly runs the query synchronously on the current thread,
		// and only the first row is read.
		CursorLoader cursorLoader = new CursorLoader(context, contentUri, proj, null, null, null);
		Cursor cursor = cursorLoader.loadInBackground();

		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				int column_index = cursor.getColumnIndex(proj[0]);
				result = cursor.getString(column_index);
			}
			// The cursor is closed whether or not a row was found.
			cursor.close();
		}
		return result;
	}

	// 通过ContentResolver查询Uri对应的_data列获取路径
	private static String getRealPathFromUri_BelowApi11(Context context, Uri contentUri)
	{
		String imagePath = null;

		String[] proj = { MediaStore.Images.Media.DATA };
		// No selection is passed because the Uri itself identifies the row.
		Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				int column_index = cursor.getColumnIndex(proj[0]);
				imagePath = cursor.getString(column_index);
			}
			cursor.close();
		}
		return imagePath;
	}

	// 通过Uri和selection来获取真实的图片路径
	public static String getDataColumn(Context context, Uri uri, String selection,
			String[] selectionArgs)
	{
		// Declared outside the try block so that the finally block can close it.
		Cursor cursor = null;
		String column = MediaStore.Images.Media.DATA;
		String[] projection = { column };
		try
		{
			// Selection and its arguments may be null, which queries the Uri as is; the media
			// branch passes "_id=?" with one argument.
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) // 不可少，否则报NullPointerExcepton
			{
				// getColumnIndexOrThrow throws if the provider does not expose DATA; the catch
				// below turns that into null.
				int column_index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}
		} catch (Exception e)
		{
			// Any query failure is printed and then ends in a null return instead of propagating.
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	public static boolean isExternalStorageDocument(Uri uri)
	{
		// The three authority checks compare the Uri authority with the system document providers;
		// because equals is called on the literal, a null authority gives false instead of
		// throwing.
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	public static boolean isDownloadsDocument(Uri uri)
	{
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	public static boolean isMediaDocument(Uri uri)
	{
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}
}
