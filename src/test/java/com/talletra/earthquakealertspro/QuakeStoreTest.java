/*
 * Exercises DBAdapter directly on a freshly opened database: insert, lookup by id, update, delete,
 * clear, and transactions.
 */
package com.talletra.earthquakealertspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuakeStoreTest {

	private DBAdapter db;

	@Before
	public void open() {
		// open returns the adapter, so the calls chain.
		db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
	}

	private static String column(Cursor cursor, String name) {
		return cursor.getString(cursor.getColumnIndexOrThrow(name));
	}

	@Test
	public void storesReadsUpdatesByPlaceAndDeletesQuakes() {
		// clearTable answers false when nothing was deleted and true when rows were.
		assertFalse(db.clearTable());
		// The insert order is mag, place, time, depth, id; the update below takes depth before
		// time.
		db.insertQuake("4.5", "Fiji region", "2026-12-16 02:46:40", "560.3", "1");
		db.insertQuake("2.5", "O'Higgins, Chile", "2026-12-16 01:00:00", "10", "2");

		Cursor quake = db.getQuake("1");
		assertEquals(1, quake.getCount());
		assertEquals("4.5", column(quake, DBAdapter.KEY_MAG));
		assertEquals("Fiji region", column(quake, DBAdapter.KEY_PLACE));
		assertEquals("2026-12-16 02:46:40", column(quake, DBAdapter.KEY_TIME));
		assertEquals("560.3", column(quake, DBAdapter.KEY_DEPTH));
		// An unknown id gives an empty cursor, not null.
		assertEquals(0, db.getQuake("3").getCount());
		assertEquals(2, db.getAllQuakes().getCount());

		assertTrue(db.updateQuake(0, "2.7", "O'Higgins, Chile", "12", "2026-12-16 01:05:00", "2"));
		assertEquals("2.7", column(db.getQuake("2"), DBAdapter.KEY_MAG));
		// Only a row whose place matches is updated: id "2" with place "Nowhere" or null changes
		// nothing and returns false.
		assertFalse(db.updateQuake(0, "3.0", "Nowhere", "1", "2026-12-16 01:05:00", "2"));
		assertFalse(db.updateQuake(0, "3.0", null, "1", "2026-12-16 01:05:00", "2"));

		assertTrue(db.deleteQuake("1"));
		// Deleting the same id twice returns false the second time.
		assertFalse(db.deleteQuake("1"));
		assertEquals(1, db.getAllQuakes().getCount());
		assertTrue(db.clearTable());
		assertEquals(0, db.getAllQuakes().getCount());
	}

	@Test
	public void transactionKeepsChangesOnlyAfterSuccess() {
		db.beginTransaction();
		db.insertQuake("4.5", "Fiji region", "2026-12-16 02:46:40", "560.3", "1");
		// Without setTransactionSuccessful, endTransaction rolls the insert back.
		db.endTransaction();
		assertEquals(0, db.getAllQuakes().getCount());

		db.beginTransaction();
		db.insertQuake("4.5", "Fiji region", "2026-12-16 02:46:40", "560.3", "1");
		db.setTransactionSuccessful();
		db.endTransaction();
		assertEquals(1, db.getAllQuakes().getCount());
	}
}
