/*
 * Writes one Serializable object to a file with Java serialization and reads it back. Both methods
 * print errors instead of throwing them.
 */
package com.taltato.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象缓存到文件
 */
public class SaveCache {

	public static void save(Serializable obj, String path) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(obj);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Object load(String path) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
			// The caller must cast the result. A missing file, corrupt data or a changed class
			// gives null.
			Object obj = in.readObject();
			in.close();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
