/*
 * Checks, on data/example.tim, the rules the solver's parts share. An ant's construction keeps
 * every hard constraint and counts its unplaced events as the checker does. Each successful
 * local-search step keeps the solution complete and feasible and never raises the soft penalty.
 * Util.sort_gewichte puts a zero-weight index last, and the ant, LocalSearch and the checker agree
 * on the soft penalty. Before each test, setUp builds a solver with one ant and seed 5.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules that the ants' construction and the local search rest on, on data/example.tim. */
public class SolverRulesTest {

	private static final String TIM = "data/example.tim";

	private ProblemInstance problem;
	private AcoITC07 aco;

	@BeforeEach
	public void setUp() {
		problem = new ProblemInstance(TIM);
		problem.readInstanceData();
		aco = new AcoITC07(problem);
		aco.setNumAnts(1);
		aco.setRandomSeed(5);
	}

	/** builds one ant's solution from fresh pheromones, as AcoITC07.iterate does */
	private Ant1 construct() {
		for (int i = 0; i < problem.nEvents; i++) {
			// Each event's room and slot draw weights are reset to the initial pheromone rows
			// before an ant is built.
			aco.getRoomPerm()[i].setWeights(aco.ev_ro_p1[i]);
			aco.getTsPerm()[i].setWeights(aco.ev_ts_p1[i]);
		}
		Ant1 ant = new Ant1(problem, aco);
		ant.constructSolution();
		return ant;
	}

	private Ant1 constructComplete() {
		Ant1 ant = construct();
		// The build is retried up to 1000 times until every event is placed; if none succeeds, the
		// assertion below fails.
		for (int run = 0; run < 1000 && ant.unplatzierte > 0; run++)
			ant = construct();
		assertEquals(0, ant.unplatzierte);
		return ant;
	}

	private TTEval evaluate(Solution solution) {
		TimeTablingIO io = new TimeTablingIO();
		io.readInstanceData(TIM);
		// Only the solution's slot and room arrays are evaluated, against a freshly read instance,
		// so the result does not depend on the solver's own state.
		return io.evaluateSolution(solution.eventSlots, solution.eventRooms);
	}

	@Test
	public void constructionKeepsEveryHardConstraint() {
		for (int run = 0; run < 50; run++) {
			Ant1 ant = construct();
			TTEval eval = evaluate(ant.getSolution());
			assertTrue(eval.allHardConstraintsSatisfied);
			// The ant's own unplaced counter must equal the checker's count.
			assertEquals(ant.unplatzierte, eval.unplaced);
		}
	}

	@Test
	public void localSearchNeverRaisesPenaltyAndKeepsFeasibility() {
		// 45 is the number of slots in this instance.
		LocalSearch ls = new LocalSearch(problem.nEvents, 45, problem.nStudents);
		ls.setMaxDepth(24);
		ls.setMaxTries(100000);
		for (int run = 0; run < 5; run++) {
			Solution solution = constructComplete().getSolution();
			long penalty = evaluate(solution).totalSoftConstraintPenalty;
			// Each search that reports a change is checked against the penalty after the previous
			// step.
			while (ls.search(solution, problem)) {
				TTEval eval = evaluate(solution);
				assertTrue(eval.allHardConstraintsSatisfied);
				assertEquals(0, eval.unplaced);
				assertTrue(eval.totalSoftConstraintPenalty <= penalty);
				penalty = eval.totalSoftConstraintPenalty;
			}
		}
	}

	@Test
	public void weightedOrderDrawsEveryWeightedIndexBeforeTheUnweighted() {
		Random rand = new Random(1);
		// With weights {1, 0, 3}, index 1 has weight zero, so it must come last, at position 2,
		// whatever the random draws are.
		for (int run = 0; run < 50; run++)
			assertEquals(1, Util.sort_gewichte(new float[] { 1, 0, 3 }, rand)[2]);
	}

	@Test
	public void softPenaltyIsTheSameForAntLocalSearchAndChecker() {
		LocalSearch ls = new LocalSearch(problem.nEvents, 45, problem.nStudents);
		for (int run = 0; run < 20; run++) {
			Ant1 ant = construct();
			// This fills ant.soft before it is compared with the other two counts.
			ant.updateSoftConstraints();
			assertEquals(ant.soft, ls.getSoftConstraints(ant.getSolution(), problem));
			assertEquals(ant.soft, evaluate(ant.getSolution()).totalSoftConstraintPenalty);
		}
	}
}
