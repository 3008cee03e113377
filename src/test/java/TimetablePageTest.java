/*
 * Starts TimeTablingIO in a child JVM and checks both its usage message and the HTML page it
 * writes for a solution. The run helper, which AcoITC07Test also uses, stores the child's merged
 * output in a static field for later assertions.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The page job, TimeTablingIO <instance> <solution>, run in a child JVM since its main ends with System.exit. */
public class TimetablePageTest {

	/**
	 * Each run overwrites this field, so it must be read right after the call.
	 */
	private static String output;

	/** runs the main class and arguments given in a child JVM in dir */
	static int run(Path dir, String... args) throws Exception {
		// The child uses this JVM's java binary and class path, so it finds the same main and test
		// classes.
		List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path")));
		command.addAll(List.of(args));
		// Relative paths resolve against dir, and standard error is merged into the captured
		// output.
		Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		// All output is read before waiting, so the child never stalls on a full pipe.
		output = new String(p.getInputStream().readAllBytes());
		return p.waitFor();
	}

	@Test
	public void pageShowsEachPlacedEventInItsRoomAndSlot(@TempDir Path dir) throws Exception {
		Files.createDirectory(dir.resolve("data"));
		Files.copy(Paths.get("data/example.tim"), dir.resolve("data/example.tim"));
		int[] slots = new int[30], rooms = new int[30];
		List<String> sln = new ArrayList<>();
		for (int e = 0; e < 30; e++) {
			// Event 7 is unplaced. Because 7 and 45 share no factor, the slots (e*7) mod 45 are
			// all different; for example, e=13 gives 91 mod 45 = 1.
			slots[e] = e == 7 ? -1 : (e * 7) % 45;
			rooms[e] = e == 7 ? -1 : e % 4;
			sln.add(slots[e] + "\t" + rooms[e]);
		}
		Files.write(dir.resolve("data/mine.sln"), sln);

		// The arguments "example" and "mine.sln" are read from data/, and the page is written to
		// data/mine.sln.html.
		assertEquals(0, run(dir, "TimeTablingIO", "example", "mine.sln"), output);

		assertTrue(output.contains("Total soft constraint penalty"), output);
		String page = Files.readString(dir.resolve("data/mine.sln.html"));
		assertTrue(page.contains("href=\"m.css"));
		List<List<String>> roomRows = new ArrayList<>();
		for (String row : page.split("<tr>"))
			if (row.contains(">Raum ")) {
				List<String> cells = new ArrayList<>();
				// This captures the plain text of each table cell in the row.
				Matcher m = Pattern.compile("<td[^>]*>([^<]*)</td>").matcher(row);
				while (m.find())
					cells.add(m.group(1));
				roomRows.add(cells);
			}
		assertEquals(4, roomRows.size());
		int shown = 0;
		// Cells 1 to 45 are the slots after the room label, and "." marks an empty slot.
		for (List<String> cells : roomRows)
			for (String cell : cells.subList(1, 46))
				if (!cell.equals("."))
					shown++;
		// 29 of the 30 events are placed, so 29 cells are filled.
		assertEquals(29, shown);
		for (int e = 0; e < 30; e++)
			if (slots[e] != -1)
				assertEquals("" + e, roomRows.get(rooms[e]).get(1 + slots[e]));
	}

	@Test
	public void wrongNumberOfArgumentsPrintsUsage(@TempDir Path dir) throws Exception {
		// Three arguments are neither one nor two, so the job ends with status 1 and prints its
		// usage.
		assertEquals(1, run(dir, "TimeTablingIO", "a", "b", "c"));
		assertTrue(output.contains("usage: TimeTablingIO"), output);
	}
}
