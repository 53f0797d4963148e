/*
 * Keeps one row per local file in the private SQLite database qk_file_upload.db, recording its
 * upload status, progress percent, names and owner so the upload module can list them later. A
 * single lazily created instance opens the database and ensures the table exists. insert refuses
 * paths already stored, updateStatus rewrites status and percent by row id, deleteByPath drops
 * rows by path, and the two finders rebuild FileInfoStatus objects, skipping files gone from disk.
 * insert, updateStatus and deleteByPath return false instead of throwing when their SQL fails.
 */
package com.cydarex.qkliveInteract.upload;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cydarex.qkliveInteract.QKApplication;
import com.cydarex.qkliveInteract.bean.FileInfoStatus;

import org.droidparts.util.L;

import java.io.File;
import java.util.ArrayList;

public class FileUploadDatabase {
	private static FileUploadDatabase instance = null;
	private static final Object lock = new Object();

	private SQLiteDatabase database;

	/**
	 * Creation happens under lock, so concurrent first callers share one instance and the database
	 * is opened only once.
	 */
	public static FileUploadDatabase getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new FileUploadDatabase(QKApplication.getAppContext());
			}
			return instance;
		}
	}

	private FileUploadDatabase(Context context) {
		database = context.openOrCreateDatabase("qk_file_upload.db",
				Context.MODE_PRIVATE, null);
		this.createTable();
		L.i("sqlite3 dbpath=%s", database.getPath());
	}

	/**
	 * IF NOT EXISTS makes this a no-op when the table already exists; a failure here is only
	 * logged.
	 */
	protected void createTable() {
		try {
			database.execSQL("CREATE TABLE IF NOT EXISTS qk_file_upload" + 
					" (id INTEGER PRIMARY KEY AUTOINCREMENT," + 
					"filePath TEXT," + 
					"status INTEGER," + 
					"fileType TEXT," + 
					"fileName TEXT," + 
					"uploadName TEXT," + 
					"userId TEXT," + 
					"percent double," +
					"fileLength TEXT);");
			L.d("Create or Check Table qk_file_upload ok");
		} catch (Exception e) {
			L.w(e);
		}
	}

	/**
	 * Matches on filePath alone. A query error returns false, meaning the file counts as present,
	 * so insert then skips the row.
	 */
	public boolean isAbsent(FileInfoStatus fileInfo) {
		try {
			Cursor cursor = database.query("qk_file_upload", null, "filePath=?",
					new String[]{String.valueOf(fileInfo.getFilePath())}, null, null, null);
			boolean absent = cursor.getCount() <= 0;
			cursor.close();
			return absent;
		} catch (Exception e) {
			L.w(e);
		}
		return false;
	}

	/**
	 * Returns true only when a new row was written; a path already stored returns false and leaves
	 * the existing row untouched. SQLite assigns the id column, and it is not copied back into
	 * fileInfo.
	 */
	public boolean insert(FileInfoStatus fileInfo) {
		boolean isSuccess = false;
		if (!isAbsent(fileInfo)) {
			L.w("db have filePath : %s", fileInfo.getFilePath());
		} else {

			try {
				StringBuilder builder = new StringBuilder();
				builder.append("insert into qk_file_upload (");
				builder.append("'fileName', 'filePath',");
				builder.append("'uploadName','fileType','userId','status','percent','fileLength')");
				builder.append(" values(");
				builder.append("?,?,?,?,?,?,?,?)");

				String sql = builder.toString();
				// Every value is bound as text: a null field becomes the string null, and percent
				// is rounded to three decimals, so 42.5 is stored as 42.500.
				Object[] args = new Object[]{
						String.valueOf(fileInfo.getFileName()), String.valueOf(fileInfo.getFilePath()),
						String.valueOf(fileInfo.getUploadName()), String.valueOf(fileInfo.getFileType()),
						String.valueOf(fileInfo.getUserId()), String.valueOf(fileInfo.getStatus()),
						String.format("%.3f", fileInfo.getPercent()), String.valueOf(fileInfo.getFileLength())};
				database.execSQL(sql, args);
				L.d("insert qk_file_upload ok" + sql);
				isSuccess = true;
			} catch (Exception e) {
				L.w(e);
			}
		}
		return isSuccess;
	}

	
	/**
	 * Rows are matched by id, so fileInfo must carry the id read back by one of the finders; only
	 * status and percent change. A percent of 12.5 is written as 12.500. Returns true whenever the
	 * statement runs, even if no row matched.
	 */
	public boolean updateStatus(FileInfoStatus fileInfo) {
		boolean isSuccess = false;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("update qk_file_upload set status='%d'," +
							"percent='%.3f'" +
							" where id='%s'");
			String sql = String.format(builder.toString()
					, fileInfo.getStatus()
					, fileInfo.getPercent()
					, fileInfo.getFileId());
			database.execSQL(sql);
			isSuccess = true;
		} catch (Exception e) {
			L.w(e);
		}
		return isSuccess;
	}
	
	/**
	 * Removes every row with this path; a path with no row still returns true.
	 */
	public boolean deleteByPath(String path) {
		boolean isSuccess = false;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("delete from qk_file_upload where filePath=?");
			String sql = builder.toString();
			database.execSQL(sql, new Object[]{String.valueOf(path)});
			L.d("delete %s from qk_file_upload ok",path);
			isSuccess = true;
		} catch (Exception e) {
			L.w(e);
		}
		return isSuccess;
	}
	
	/**
	 * Results come newest first (id desc). A row whose file no longer exists on disk is left out
	 * of the list but stays in the table.
	 */
	public ArrayList<FileInfoStatus> findByUserAndType(String userId,String fileType) {
		ArrayList<FileInfoStatus> datas = new ArrayList<FileInfoStatus>();
		Cursor cursor = database.query("qk_file_upload", null, "userId =? and fileType =?",new String[]{userId,fileType}, null, null,
				"id desc");
		if (cursor.getCount() > 0) {
			L.d("Create or Check Table qk_file_upload ok");
			int columnIndex_id = cursor.getColumnIndex("id");
			int columnIndex_fileName = cursor.getColumnIndex("fileName");
			int columnIndex_filePath = cursor.getColumnIndex("filePath");
			int columnIndex_uploadName = cursor
					.getColumnIndex("uploadName");
			int columnIndex_fileType = cursor.getColumnIndex("fileType");
			int columnIndex_userId = cursor.getColumnIndex("userId");
			int columnIndex_status = cursor.getColumnIndex("status");
			int columnIndex_percent = cursor.getColumnIndex("percent");
			int columnIndex_fileLength = cursor.getColumnIndex("fileLength");
			while (cursor.moveToNext()) {
				String filePath = cursor.getString(columnIndex_filePath);
				File file = new File(filePath);
				if (file.exists()) {
					FileInfoStatus finfo = new FileInfoStatus();
					finfo.setFileId(cursor.getInt(columnIndex_id));
					finfo.setFileName(cursor
							.getString(columnIndex_fileName));
					finfo.setFilePath(cursor.getString(columnIndex_filePath));
					finfo.setUploadName(cursor
							.getString(columnIndex_uploadName));
					finfo.setFileType(cursor.getString(columnIndex_fileType));
					finfo.setUserId(cursor.getString(columnIndex_userId));
					finfo.setStatus(cursor.getInt(columnIndex_status));
					finfo.setPercent(cursor.getDouble(columnIndex_percent));
					finfo.setFileLength(cursor.getString(columnIndex_fileLength));
					datas.add(finfo);
				}
			}
		}
		cursor.close();
		return datas;
	}

	/**
	 * Selects rows with status 3 or 2, newest first, with the same on-disk check as
	 * findByUserAndType. Status 3 is written once the object upload succeeds and is replaced by 4
	 * only when server registration returns "0", so rows still at 3 were uploaded but not
	 * registered.
	 */
	public ArrayList<FileInfoStatus> findPendingUploads() {
		ArrayList<FileInfoStatus> datas = new ArrayList<FileInfoStatus>();
		Cursor cursor = database.query("qk_file_upload", null, "status = ? or status = ? ",new String[]{"3","2"},
				null, null, "id desc");
		if (cursor.getCount() > 0) {
			L.d("Create or Check Table qk_file_upload ok");
			int columnIndex_id = cursor.getColumnIndex("id");
			int columnIndex_fileName = cursor.getColumnIndex("fileName");
			int columnIndex_filePath = cursor.getColumnIndex("filePath");
			int columnIndex_uploadName = cursor
					.getColumnIndex("uploadName");
			int columnIndex_fileType = cursor.getColumnIndex("fileType");
			int columnIndex_userId = cursor.getColumnIndex("userId");
			int columnIndex_status = cursor.getColumnIndex("status");
			int columnIndex_percent = cursor.getColumnIndex("percent");
			int columnIndex_fileLength = cursor.getColumnIndex("fileLength");
			while (cursor.moveToNext()) {
				String filePath = cursor.getString(columnIndex_filePath);
				File file = new File(filePath);
				if (file.exists()) {
					FileInfoStatus finfo = new FileInfoStatus();
					finfo.setFileId(cursor.getInt(columnIndex_id));
					finfo.setFileName(cursor
							.getString(columnIndex_fileName));
					finfo.setFilePath(cursor.getString(columnIndex_filePath));
					finfo.setUploadName(cursor
							.getString(columnIndex_uploadName));
					finfo.setFileType(cursor.getString(columnIndex_fileType));
					finfo.setUserId(cursor.getString(columnIndex_userId));
					finfo.setStatus(cursor.getInt(columnIndex_status));
					finfo.setPercent(cursor.getDouble(columnIndex_percent));
					finfo.setFileLength(cursor.getString(columnIndex_fileLength));
					datas.add(finfo);
				}
			}
		}
		cursor.close();
		return datas;
	}
	
}
