/*
 * Produces one id string per install, caches it in a static field and keeps it in a hidden file.
 * id() finds the folder, which is DCIM on mounted external storage and otherwise the app's files
 * directory. It writes a new id when the file is missing, and rewrites and rereads it when the
 * stored value is empty or holds a character above 127. A new id is a name-based UUID from
 * ANDROID_ID, else from the telephony device id, else a random UUID. Program.instance() must
 * already return a usable Context at the first call.
 */
package com.zennomex.fashion.util;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zennomex.fashion.Program;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUuidFactory {

	/**
	 * The leading dot hides the file from ordinary directory listings.
	 */
	private static final String INSTALLATION = ".data";
	/**
	 * Once this is non-empty, id() returns it without touching the disk.
	 */
	private static String sID = null;
	private static File mFileDir;

	/**
	 * The folder is chosen once, so the storage state is checked only on the first call; later
	 * mount changes do not move the file.
	 */
	private static File getFileDir() {
		if (mFileDir == null) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				mFileDir = new File(Environment.getExternalStorageDirectory().toString() + "/DCIM/");
			} else {
				mFileDir = Program.instance().getFilesDir();
			}
			if (!mFileDir.exists()) {
				mFileDir.mkdirs();
			}
		}
		return mFileDir;
	}

	/**
	 * Being synchronized on the class stops two first callers from both creating the file; any
	 * exception is swallowed and sID is returned as it stands.
	 */
	public synchronized static String id() {
		if (TextUtils.isEmpty(sID)) {
			File installation = new File(getFileDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					// writeInstallationFile also sets sID, so this path fills the cache too.
					return writeInstallationFile(installation);
				} else {
					sID = readInstallationFile(installation);
					boolean flag = TextUtils.isEmpty(sID);
					if(!flag){
						// a stored id containing non-ASCII characters is treated as corrupt
						for(int n = 0; n<sID.length();n++){
							if(sID.charAt(n)>127){
								flag = true;
								break;
							}
						}
					}
					if (flag) {
						writeInstallationFile(installation);
						// The reread makes sID exactly what the file now holds.
						sID = readInstallationFile(installation);
					}
				}
			} catch (Exception e) {
			}
		}
		return sID;
	}

	/**
	 * readUTF expects the length-prefixed form that writeUTF produces. An empty or truncated file
	 * reads as null, so the caller writes a new id.
	 */
	private static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		try {
			return f.readUTF();
		} catch (EOFException e) {
			return null;
		} finally {
			f.close();
		}
	}

	/**
	 * Writes the id with writeUTF, which puts a two-byte length before the modified UTF-8 bytes,
	 * matching what readInstallationFile expects.
	 */
	private static String writeInstallationFile(File installation) throws IOException {
		UUID uuid = null;
		final String androidId = Settings.Secure.getString(Program.instance().getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			// A missing ANDROID_ID and this one known value are not used.
			if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
				// nameUUIDFromBytes is deterministic (MD5-based), so the same ANDROID_ID yields
				// the same id even after the file is lost.
				uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
			} else {
				final String deviceId = ((TelephonyManager) Program.instance().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				if (deviceId != null) {
					uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
				} else {
					uuid = UUID.randomUUID();
				}
			}
		} catch (UnsupportedEncodingException e) {

		}
		// Reached only when the utf8 encoding lookup threw before uuid was set.
		if (uuid == null) {
			uuid = UUID.randomUUID();
		}
		sID = uuid.toString();
		if(sID.length()>36){
			sID = sID.substring(0,36);	
		}

		// A failed write is only logged; the id is still returned for this process, and a later
		// process with no file builds a new one.
		try {
			RandomAccessFile f = new RandomAccessFile(installation, "rw");
			try {
				f.writeUTF(sID);
			} finally {
				f.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sID;
	}

}
