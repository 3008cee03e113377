/*
 * Runs the solve job in this JVM on a copy of data/example.tim, and in a child JVM on a cut-down
 * instance. TimeTablingIO's own reader and evaluator then check the solution that was written. The
 * first test also expects a second, identical copy of the solution next to the instance, whose
 * name carries the evaluated soft penalty.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The solve job, run as the jar runs it: AcoITC07 <allowed time> <instance file> <solution file> <random seed>. */
public class AcoITC07Test {

	@Test
	public void solveWritesCompleteFeasibleSolution(@TempDir Path dir) throws Exception {
		Path tim = dir.resolve("example.tim");
		// Working on a copy inside the temp directory keeps the solution file and its named copy
		// out of data/.
		Files.copy(Paths.get("data/example.tim"), tim);
		Path sln = dir.resolve("example.sln");

		// The arguments are, in order: allowed time 2, instance file, solution file and random
		// seed 1.
		AcoITC07.main(new String[] { "2", tim.toString(), sln.toString(), "1" });

		List<String> lines = Files.readAllLines(sln);
		// The solution has one line per event, and this instance has 30 events.
		assertEquals(30, lines.size());
		TimeTablingIO io = new TimeTablingIO();
		io.readInstanceData(tim.toString());
		io.readSolutionData(sln.toString());
		TTEval eval = io.evaluateSolution(false);
		assertEquals(0, eval.unplaced);
		assertTrue(eval.allHardConstraintsSatisfied);
		// the copy named after its evaluation, beside the instance
		String copy = "example.tim_0_" + eval.totalSoftConstraintPenalty + "_1.sln";
		assertEquals(lines, Files.readAllLines(dir.resolve(copy)));
	}

	@Test
	public void truncatedInstanceEndsTheRunAsFailed(@TempDir Path dir) throws Exception {
		// Keeping only the first 10 lines leaves the instance reader short of data.
		Files.write(dir.resolve("cut.tim"), Files.readAllLines(Paths.get("data/example.tim")).subList(0, 10));

		// Exit status 1 can only be seen from a separate process, so the run goes through the
		// shared child-JVM helper.
		assertEquals(1, TimetablePageTest.run(dir, "AcoITC07", "2", "cut.tim", "cut.sln", "1"));
		assertFalse(Files.exists(dir.resolve("cut.sln")));
	}
}
