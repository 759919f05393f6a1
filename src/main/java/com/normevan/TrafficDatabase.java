package com.normevan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.normevan.openvpn.core.ByteCountListener;
import com.normevan.openvpn.core.OpenVPN;

import java.util.Arrays;

/**
 * The traffic table: while open, it stores every byte-count report of the VPN engine, and reads
 * the newest rows back for the graph.
 */
public class TrafficDatabase implements ByteCountListener {

	private final TrafficDbHelper helper;
	private SQLiteDatabase db;

	public TrafficDatabase(Context context) {
		helper = new TrafficDbHelper(context);
	}

	public synchronized void open() {
		db = helper.getWritableDatabase();
		OpenVPN.addByteCountListener(this);
	}

	public synchronized void close() {
		OpenVPN.removeByteCountListener(this);
		helper.close();
		db = null;
	}

	@Override
	public synchronized void updateByteCount(long in, long out, long diffIn, long diffOut) {
		if (db == null) {
			return;
		}
		ContentValues row = new ContentValues();
		row.put("timestamp", System.currentTimeMillis());
		row.put("total_in", in);
		row.put("total_out", out);
		row.put("instant_in", diffIn);
		row.put("instant_out", diffOut);
		db.insert("traffic", null, row);
	}

	/**
	 * Fills in and out with the instant values of the newest rows, oldest first and newest last,
	 * zeros before them when there are fewer rows. totalIn[0] and totalOut[0] get the newest
	 * totals, max[0] the largest instant value read.
	 */
	public synchronized void readTraffic(float[] in, float[] out, long[] totalIn, long[] totalOut, long[] max) {
		Arrays.fill(in, 0);
		Arrays.fill(out, 0);
		totalIn[0] = 0;
		totalOut[0] = 0;
		max[0] = 0;
		Cursor cursor = db.query("traffic", new String[]{"total_in", "total_out", "instant_in", "instant_out"},
				null, null, null, null, "_id DESC", String.valueOf(in.length));
		try {
			for (int i = 0; cursor.moveToNext(); i++) {
				if (i == 0) {
					totalIn[0] = cursor.getLong(0);
					totalOut[0] = cursor.getLong(1);
				}
				in[in.length - 1 - i] = cursor.getLong(2);
				out[out.length - 1 - i] = cursor.getLong(3);
				max[0] = Math.max(max[0], Math.max(cursor.getLong(2), cursor.getLong(3)));
			}
		} finally {
			cursor.close();
		}
	}

	public synchronized void clearTraffic() {
		db.delete("traffic", null, null);
	}
}
