/*
 * Checks DatabaseAdapter against a real SQLite file under Robolectric, with an open and a close
 * around each test. The save helper stores a recording the way the activity does: it inserts the
 * name, reads the id back, then stores the taps under it. The codes helper turns taps into a
 * "codeBank" string, so one assertion checks both content and order.
 */
package com.veldarix.magicaltabla;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAdapterTest {
	private DatabaseAdapter dba;

	@Before
	public void open() {
		dba = new DatabaseAdapter(RuntimeEnvironment.getApplication());
		dba.open();
	}

	@After
	public void close() {
		dba.close();
	}

	private String save(String name, String... codes) {
		dba.insertRecArrayNm(name);
		String id = dba.getRecordingId(name);
		for (String code : codes) {
			// Every tap gets interval "5". Code "12" gets bank "L" and all others get "H", so the
			// output shows which bank was stored per tap.
			RecordItem tap = new RecordItem("5", code);
			tap.setHigh(code.equals("12") ? "L" : "H");
			dba.insertRecArrayValue(tap, id);
		}
		return id;
	}

	private static String codes(List<RecordItem> taps) {
		StringBuilder text = new StringBuilder();
		for (RecordItem tap : taps) {
			text.append(tap.getInstruVoiceValue()).append(tap.isHigh()).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	public void unknownNameHasNoId() {
		save("Rec_1");
		assertEquals("", dba.getRecordingId("Rec_2"));
	}

	@Test
	public void tapsComeBackInTheirOrderPerRecording() {
		// Two recordings are interleaved in one table; filtering on array_id must return each
		// recording's own taps, in insertion order.
		String first = save("Rec_1", "22", "11", "12");
		String second = save("Rec_2", "0", "15");
		assertEquals("22H 11H 12L", codes(dba.getListofArrayAvalue(first)));
		assertEquals("0H 15H", codes(dba.getListofArrayAvalue(second)));
		assertEquals("Rec_2", dba.getListofArray().get(1).getArrayName());
	}

	@Test
	public void deletesTouchOnlyThatRecording() {
		String first = save("Rec_1", "11");
		String second = save("Rec_2", "13", "14");
		// The deletes are called in the same pair the activity needs; the other recording keeps
		// its row and its taps.
		dba.deleteRecordingArray(first);
		dba.deleteRecordingArrayValue(first);
		assertEquals(1, dba.getListofArray().size());
		assertEquals(second, dba.getListofArray().get(0).getArrayId());
		assertEquals(0, dba.getListofArrayAvalue(first).size());
		assertEquals("13H 14H", codes(dba.getListofArrayAvalue(second)));
	}
}
