import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The check job, TimeTablingIO <name>, and the rules of evaluateSolution that it rests on. */
public class TimeTablingIOTest {

	/** an instance of 4 rooms of size 10 and 2 features, every slot available, no precedence */
	private static TimeTablingIO instance(int nEvents, int nStudents) {
		// The fields are set directly, so no file is read.
		TimeTablingIO t = new TimeTablingIO();
		t.nEvents = nEvents;
		t.nRooms = 4;
		t.nFeatures = 2;
		t.nStudents = nStudents;
		t.roomSizes = new int[] { 10, 10, 10, 10 };
		t.studentAttends = new boolean[nStudents][nEvents];
		t.roomFeatures = new boolean[4][2];
		t.eventFeatures = new boolean[nEvents][2];
		t.eventAvailability = new boolean[nEvents][45];
		for (boolean[] slots : t.eventAvailability)
			Arrays.fill(slots, true);
		t.eventEvent = new int[nEvents][nEvents];
		return t;
	}

	private static void writeTim(TimeTablingIO t, Path file) throws Exception {
		List<String> lines = new ArrayList<>();
		// File layout, one value per line: the header "events rooms features students", then room
		// sizes, then studentAttends, roomFeatures, eventFeatures and eventAvailability row by
		// row, then eventEvent. This order must match what readInstanceData expects.
		lines.add(t.nEvents + " " + t.nRooms + " " + t.nFeatures + " " + t.nStudents);
		for (int size : t.roomSizes)
			lines.add("" + size);
		for (boolean[][] matrix : new boolean[][][] { t.studentAttends, t.roomFeatures, t.eventFeatures, t.eventAvailability })
			for (boolean[] row : matrix)
				for (boolean value : row)
					lines.add(value ? "1" : "0");
		for (int[] row : t.eventEvent)
			for (int value : row)
				lines.add("" + value);
		Files.write(file, lines);
	}

	private static String printed(Runnable r) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The finally block restores System.out even if r throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			r.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void checkReadsTimAndSlnOfOneName(@TempDir Path dir) throws Exception {
		// one student: three events in a row on day 0 and one in its last slot, a single event on day 1
		TimeTablingIO t = instance(5, 1);
		// With 45 slots over 5 days, a day has 9 slots. Slots 0, 1, 2 are one run of three, slot 8
		// is the last slot of day 0, and slot 12 is alone on day 1, so the penalty is 1 + 1 + 1 =
		// 3.
		int[] slots = { 0, 1, 2, 8, 12 };
		List<String> sln = new ArrayList<>();
		for (int e = 0; e < 5; e++) {
			t.studentAttends[0][e] = true;
			sln.add(slots[e] + "\t" + e % 4);
		}
		writeTim(t, dir.resolve("one.tim"));
		Files.write(dir.resolve("one.sln"), sln);

		// Given a name without extension, main reads both name.tim and name.sln.
		String out = printed(() -> TimeTablingIO.main(new String[] { dir.resolve("one").toString() }));

		assertTrue(out.contains("complete and feasible timetable"), out);
		assertTrue(out.contains("Number of unplaced events = 0"), out);
		assertTrue(out.contains("three or more events in a row = 1"), out);
		assertTrue(out.contains("single events on a day = 1"), out);
		assertTrue(out.contains("end of day events = 1"), out);
		assertTrue(out.contains("Total soft constraint penalty = 3"), out);
	}

	@Test
	public void eachHardViolationCountsOnce() {
		TimeTablingIO t = instance(10, 6);
		// events 0 and 1 share room 0 in slot 0
		// student 0 attends events 2 and 3, both in slot 1
		t.studentAttends[0][2] = t.studentAttends[0][3] = true;
		// event 4 must come before event 5, but comes after it
		t.eventEvent[4][5] = 1;
		// Precedence is stored both ways. Event 4 sits in slot 4, after event 5 in slot 3.
		t.eventEvent[5][4] = -1;
		// event 6 is not available in its slot 5
		t.eventAvailability[6][5] = false;
		// event 7 has 3 students in room 1 of size 2
		t.roomSizes[1] = 2;
		// Three students in a room of size 2 makes room 1 unsuitable for event 7.
		t.studentAttends[1][7] = t.studentAttends[2][7] = t.studentAttends[3][7] = true;
		// event 8, of students 4 and 5, is unplaced
		t.studentAttends[4][8] = t.studentAttends[5][8] = true;
		// event 9 needs feature 1, and room 3 has it
		t.eventFeatures[9][1] = t.roomFeatures[3][1] = true;
		// Slot and room -1 leave event 8 unplaced. Event 9 in room 3 is suitable, so it adds no
		// violation.
		t.setSolution(new int[] { 0, 0, 1, 1, 4, 3, 5, 6, -1, 7 }, new int[] { 0, 0, 1, 2, 0, 0, 0, 1, -1, 3 });

		TTEval[] eval = new TTEval[1];
		String out = printed(() -> eval[0] = t.evaluateSolution(true));

		assertFalse(eval[0].allHardConstraintsSatisfied);
		assertEquals(1, eval[0].unplaced);
		// This equals the two students of the unplaced event 8.
		assertEquals(2, eval[0].distanceToFeasibility);
		for (String count : new String[] { "unsuitable rooms", "unsuitable slots", "ordering problems", "student clashes", "room clashes" })
			assertTrue(out.contains("Number of " + count + " = 1"), out);
	}
}
