/*
 * Holds the CREATE TABLE statement for videoDownloadInfo, run by DatabaseHelper; ids and status
 * are INTEGER columns, every other column is TEXT.
 */
package app.data;

public class DatabaseSchema {

	public static String createTableSql = "CREATE TABLE videoDownloadInfo(id INTEGER PRIMARY KEY,"
			+ "downloadId INTEGER," 
			+ "status INTEGER,"
			+"timestamp TEXT, " 
			+ "description TEXT, " 
			+ "localfilename TEXT, " 
			+ "localdownloadUri TEXT, " 
			+ "localfinalUri TEXT, " 
			+ "mediaproviderui TEXT, " 
			+ "mediatype TEXT, " 
			+ "reason TEXT, " 
			+ "sizeInBytes TEXT, " 
			+ "uri TEXT)";

}
