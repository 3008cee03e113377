/*
 * Searches for a timetable that places every event in a timeslot and a room using an ant colony:
 * each ant builds a schedule by sampling slots and rooms from per-event weighted permutations,
 * which read their weights from the p1 pheromone matrices. In each iteration of run, iterate
 * builds and scores the ants and lets the better ones deposit into p2. Then evaporate scales p2
 * and copies it into p1, and manageSolutions records the current and overall best schedules. After
 * too many iterations without improvement, or when the complete ants all score the same, the
 * pheromone is normalized and reseeded from the best or a stacked schedule. The ants share the
 * colony's random generator and permutation arrays, so the setup order is: constructor,
 * setNumAnts, setRandomSeed, run.
 */
import java.util.Date;
import java.util.Random;
import java.util.Stack;

public class AcoITC07 implements Runnable {
	/**
	 * AcoITC07 Argumente: erlaubte Zeit, Instanz, Ausgabedatei (optional),
	 * RandomSeed (optional)
	 */

	private ProblemInstance problem;
	/**
	 * The current best is reset to the 2000000 sentinel on every restart, while the overall best
	 * persists across restarts; UNP counts unplaced events and SCP counts soft-constraint
	 * violations.
	 */
	private Solution currentBestSolution = null;
	private Solution overallBestSolution = null;
	private int overallBestSCP = 2000000;
	private int overallBestUNP = 2000000;
	private int currentBestUNP = 2000000;

	private int currentBestSCP = 2000000;
	/**
	 * Clones of each improving schedule in the order they were found; a restart reloads one of
	 * them into the pheromone.
	 */
	private Stack<Solution> solutionStack = new Stack<Solution>();
	private Random rng = null;
	private long randomSeed = 0;
	

	// Hangeliste

	private final WeightedRandomPermutation[] roomPerm;
	/**
	 * One permutation per event over all timeslots; iterate reloads its weights from ev_ts_p1
	 * before the ants sample it.
	 */
	private final WeightedRandomPermutation[] tsPerm;
	/**
	 * Draws a stack position on restart, using the weights 1/(b+1) for b = 0..9.
	 */
	private final WeightedRandomPermutation resetShake;
	
	// Kumulativer Wissensspeicher
	public double[][] ev_ro_p1, ev_ro_p2;
	/**
	 * The ants sample from p1 and deposit into p2, and evaporate rebuilds p1 from p2. A bonus that
	 * loadSol adds to p1 alone therefore shapes exactly one iteration before it is overwritten.
	 */
	public double[][] ev_ts_p1, ev_ts_p2;

	private LocalSearch ls = null;
	/**
	 * Deep search used on new best schedules, compared with the shallow ls used per ant.
	 */
	private LocalSearch bigLs = null;

	private String solutionFile = null;

	/**
	 * Factor applied to p2 each iteration; 0.75 keeps three quarters of the deposit.
	 */
	private float globalEvaporationRate = 0.75f;

	private int numAnts = 20;

	private int maxTimeAllowed = 300; // secs

	/**
	 * Passed to Util.init as 1 - penalty, so the default 0.30 gives 0.7.
	 */
	private float penalty = 0.30f;
	private int numStagnatingIterations = 500;

	private boolean improvement = false;

	private int runs = 0;

	private int stagnationCount = 0;
	/**
	 * Cap applied to each entry after evaporation.
	 */
	private double maxPhero = 1e7;
	private double reloadSolutionPhero = 10.0;
	private Ant1[] ants;

	private double[] resetWeights = new double[10];

	private int averageUNP = 0;
	private int bestUNP = 1000;
	private int spreadSCP = 0;
	private int averageSCP = 0;

	public AcoITC07(ProblemInstance problem) {

		this.problem = problem;
		Util.init(1 - penalty);

		ev_ro_p1 = new double[problem.nEvents][problem.nRooms];
		ev_ro_p2 = new double[problem.nEvents][problem.nRooms];

		ev_ts_p1 = new double[problem.nEvents][ProblemInstance.nTimeslots];
		ev_ts_p2 = new double[problem.nEvents][ProblemInstance.nTimeslots];

	

		resetPhero();
		roomPerm = new WeightedRandomPermutation[problem.nEvents];
		for (int i = 0; i < problem.nEvents; i++) {
			roomPerm[i] = new WeightedRandomPermutation(problem.nRooms);

		}

		

		tsPerm = new WeightedRandomPermutation[problem.nEvents];
		for (int i = 0; i < problem.nEvents; i++) {
			tsPerm[i] = new WeightedRandomPermutation(ProblemInstance.nTimeslots);
		}

		resetShake = new WeightedRandomPermutation(10);
		

		ls = new LocalSearch(problem.nEvents, ProblemInstance.nTimeslots, problem.nStudents);
		bigLs = new LocalSearch(problem.nEvents, ProblemInstance.nTimeslots, problem.nStudents);
		ls.setMaxDepth(3);
		ls.setMaxTries(10);

		bigLs.setMaxDepth(24);
		bigLs.setMaxTries(100000);

	}

	

	public long getRandomSeed() {
		return randomSeed;
	}

	/**
	 * All permutations and ants share one Random, so equal seeds repeat a run. The ants array must
	 * already exist, so setNumAnts has to be called first.
	 */
	public void setRandomSeed(long randomSeed) {
		this.randomSeed = randomSeed;
		rng = new Random(randomSeed);
		for (int i = 0; i < problem.nEvents; i++) {
			roomPerm[i].setRng(rng);
		}

		

		for (int i = 0; i < problem.nEvents; i++) {
			tsPerm[i].setRng(rng);
		}

		resetShake.setRng(rng);

	
		for (int i = 0; i < numAnts; i++) {
			ants[i].setRng(rng);
		}
	}

	public float getGlobalEvaporationRate() {
		return globalEvaporationRate;
	}

	public void setGlobalEvaporationRate(float globalEvaporationRate) {
		this.globalEvaporationRate = globalEvaporationRate;
	}

	public int getNumAnts() {
		return numAnts;
	}

	/**
	 * Each new ant takes the colony's current rng, which is still null before any seed is set;
	 * setRandomSeed then hands the generator to every ant.
	 */
	public void setNumAnts(int numAnts) {
		this.numAnts = numAnts;
		this.ants = new Ant1[numAnts];
		for (int i = 0; i < numAnts; i++) {
			ants[i] = new Ant1(this.problem, this);
		}
	}

	public int getMaxTimeAllowed() {
		return maxTimeAllowed;
	}

	public void setMaxTimeAllowed(int maxTimeAllowed) {
		this.maxTimeAllowed = maxTimeAllowed;
	}

	public float getPenalty() {
		return penalty;
	}

	public void setPenalty(float penalty) {
		this.penalty = penalty;
		Util.init(1 - penalty);
	}

	public int getNumStagnatingIterations() {
		return numStagnatingIterations;
	}

	public void setNumStagnatingIterations(int numStagnatingIterations) {
		this.numStagnatingIterations = numStagnatingIterations;
	}

	public double getMaxPhero() {
		return maxPhero;
	}

	public void setMaxPhero(double maxPhero) {
		this.maxPhero = maxPhero;
	}

	public double getReloadSolutionPhero() {
		return reloadSolutionPhero;
	}

	public void setReloadSolutionPhero(double reloadSolutionPhero) {
		this.reloadSolutionPhero = reloadSolutionPhero;
	}

	public Random getRng() {
		return rng;
	}

	
	public WeightedRandomPermutation[] getRoomPerm() {
		return roomPerm;
	}

	

	public WeightedRandomPermutation[] getTsPerm() {
		return tsPerm;
	}

	

	/**
	 * Resets the statistics, builds and scores every ant, then chooses which ants deposit into p2,
	 * depending on whether any ant placed all of its events.
	 */
	private void iterate() {

		averageUNP = 0;
		averageSCP = 0;

		for (int i = 0; i < problem.nEvents; i++) {

			roomPerm[i].setWeights(ev_ro_p1[i]);
			

		}
		for (int i = 0; i < problem.nEvents; i++) {
			tsPerm[i].setWeights(ev_ts_p1[i]);
		}

	
		

		int completeAnts = 0;
		// Stays at 100000 when no ant is complete, which makes the 5% threshold below 105000.
		int minSoft = 100000;
		spreadSCP = 0;
		for (Ant1 a : ants) {
			a.constructSolution();
			a.updateSoftConstraints();
		
			
			
			averageUNP = averageUNP + a.unplatzierte;
			if (a.unplatzierte == 0) {
				completeAnts++;
				averageSCP = averageSCP + a.soft;
			
			}
			if (a.soft < minSoft && a.unplatzierte == 0) {
				minSoft = a.soft;
			}
		
			
		}
		// Integer division, so an average of 7 over 20 ants yields 0.
		averageUNP = averageUNP / numAnts;
		if (completeAnts > 0)
			averageSCP = averageSCP / completeAnts;
		

	

		for (Ant1 a : ants) {

			// Ants within 5% of the best complete score and with the current best unplaced count
			// deposit, get a short local search, and are re-scored. For example, minSoft 40 gives
			// a threshold of 42.0. Such an ant can deposit a second time below.
			if (a.soft < (minSoft * 1.05) && a.unplatzierte == currentBestUNP) {
				a.update(ev_ro_p2, ev_ts_p2);

				ls.search(a.getSolution(), problem);
				a.updateSoftConstraints();

			}

			if (completeAnts > 0) {
				if (a.soft <= averageSCP + 1) {
				

					a.update(ev_ro_p2, ev_ts_p2);
				

				}

				// Sums squared deviations from the average score over all ants. A total of 0 means
				// every ant scored exactly the average, and run then triggers a restart.
				int deviation = averageSCP - a.soft;
				spreadSCP += deviation * deviation;
			} else {

				if (a.unplatzierte < averageUNP) {
					
					
					a.update(ev_ro_p2, ev_ts_p2);
					
				}

				// With no complete ant the spread is forced to 1, so only stagnation can trigger a
				// restart.
				spreadSCP = 1;

			}

			

		}

	}

	/**
	 * Scales every p2 entry, caps it at maxPhero, and copies the result into p1 so that the next
	 * iteration samples from it.
	 */
	private final void evaporate() {

		// globale Verdunstung vor lokalem Update

		for (int j = 0; j < ProblemInstance.nTimeslots; j++) {
			for (int i = 0; i < problem.nEvents; i++) {
				ev_ts_p2[i][j] = ev_ts_p2[i][j] * globalEvaporationRate;
				if (ev_ts_p2[i][j] > maxPhero) {
					ev_ts_p2[i][j] = maxPhero;
				}

				ev_ts_p1[i][j] = ev_ts_p2[i][j];
			}
		}

		for (int j = 0; j < problem.nRooms; j++) {
			for (int i = 0; i < problem.nEvents; i++) {
				ev_ro_p2[i][j] = ev_ro_p2[i][j] * globalEvaporationRate;
				if (ev_ro_p2[i][j] > maxPhero) {
					ev_ro_p2[i][j] = maxPhero;
				}
				ev_ro_p1[i][j] = ev_ro_p2[i][j];
			}
		}

	

	}

	

	/**
	 * Sets both layers to 0.5 for every event, slot and room.
	 */
	public void resetPhero() {// setze die sauber auf die gewählten Phero

		for (int i = 0; i < problem.nEvents; i++) {
			for (int j = 0; j < ProblemInstance.nTimeslots; j++) {
				ev_ts_p2[i][j] = ev_ts_p1[i][j] = 0.5;
			}

			for (int k = 0; k < problem.nRooms; k++) {
				ev_ro_p2[i][k] = ev_ro_p1[i][k] = 0.5;
			}

		}

	

	}

	/**
	 * Rescales p1 with an exponent b = ln 0.5 / ln(avg/max), chosen so that (avg/max)^b = 0.5,
	 * then writes 0.5*v^b + 0.5 into both layers. For example, avg/max = 0.25 gives b = 0.5, and
	 * an entry of 4 becomes 1.5.
	 */
	public void normalizePhero() {
		// find biggest and the r_avg first
		double maxTs = 0.0;
		double r_avg_ts = 0.0;
		double maxRoom = 0.0;
		double r_avg_ro = 0.0;
		int counter_ts = 0, counter_ro = 0;

		for (int i = 0; i < problem.nEvents; i++) {
			double s1 = 0, s2 = 0;
			for (int j = 0; j < ProblemInstance.nTimeslots; j++) {
				if (ev_ts_p1[i][j] > maxTs)
					maxTs = ev_ts_p1[i][j];
				s1 = s1 + ev_ts_p1[i][j];

			}
			r_avg_ts = r_avg_ts + (s1 / ProblemInstance.nTimeslots);

			for (int k = 0; k < problem.nRooms; k++) {
				if (ev_ro_p1[i][k] > maxRoom) {
					maxRoom = ev_ro_p1[i][k];
				}
				s2 = s2 + ev_ro_p1[i][k];

			}

			r_avg_ro = r_avg_ro + (s2 / problem.nRooms);
		}

		r_avg_ts = r_avg_ts / problem.nEvents;
		r_avg_ro = r_avg_ro / problem.nEvents;

		// Exponent so wählen, dass der Durchschnitt relativ zum Maximum auf 0.5 abgebildet wird
		double top = Math.log(0.5);
		double bottom1 = r_avg_ts / maxTs;
		double bottom2 = r_avg_ro / maxRoom;
		double p = Math.log(bottom1);
		double d = Math.log(bottom2);

		double b_ts = top / p;
		double b_ro = top / d;

	

		for (int i = 0; i < problem.nEvents; i++) {
			for (int j = 0; j < ProblemInstance.nTimeslots; j++) {
				double tsPhero = 0.5 * Math.pow(ev_ts_p1[i][j], b_ts) + 0.5;
				ev_ts_p2[i][j] = tsPhero;

				ev_ts_p1[i][j] = tsPhero;

			}

			for (int k = 0; k < problem.nRooms; k++) {
				double roomPhero = 0.5 * Math.pow(ev_ro_p1[i][k], b_ro) + 0.5;
				ev_ro_p2[i][k] = roomPhero;
				ev_ro_p1[i][k] = roomPhero;


			}

		}
		
		
		// reset SOFT
				currentBestSCP = 2000000;

	

	}

	/**
	 * Adds phero to p1 at each placed event's room and slot; events whose room is -1 are skipped.
	 */
	public void loadSol(Solution sol, double phero) {

		for (int i = 0; i < problem.nEvents; i++) {
			if (sol.eventRooms[i] != -1) {
				ev_ro_p1[i][sol.eventRooms[i]] += phero;
				ev_ts_p1[i][sol.eventSlots[i]] += phero;

			}
		}

		

	}

	/**
	 * Versuche Best-Solution zu bestimmen
	 * 
	 * @return true, falls optimale Solution bestimmt wurde
	 */
	private boolean manageSolutions() {
		for (Ant1 a : ants) {

			if (a.unplatzierte == 0) {
				currentBestUNP = a.unplatzierte;
				overallBestUNP = a.unplatzierte;

				// bigLs is repeated until search returns false, and the ant is then re-scored, so
				// the stored clone reflects the improved schedule.
				if (a.soft < currentBestSCP) {
					while (bigLs.search(a.getSolution(), problem))
						;
					a.updateSoftConstraints();
					improvement = true;

					currentBestSCP = a.soft;
					currentBestSolution = a.getSolution().getSolutionClone();
					solutionStack.push(currentBestSolution);

				}
				// The same ant may be searched again here, after the block above has already
				// lowered its score.
				if (a.unplatzierte == 0 && a.soft < overallBestSCP) {
					while (bigLs.search(a.getSolution(), problem))
						;
					a.updateSoftConstraints();
					improvement = true; // D.h.
										// stagnationCount=0
					overallBestSCP = a.soft;
					overallBestSolution = a.getSolution().getSolutionClone();
					solutionStack.add(overallBestSolution);

					System.out.print(" ... " + overallBestSCP);
				}

			} else {

				// An incomplete ant that matches the current unplaced count with a lower score
				// only marks an improvement; no schedule is stored.
				if (a.unplatzierte == currentBestUNP && a.soft < currentBestSCP) {
					improvement = true;
				}

				if (a.unplatzierte < overallBestUNP) {
					improvement = true;
					overallBestUNP = a.unplatzierte;
					overallBestSolution = a.getSolution().getSolutionClone();

				}
				if (a.unplatzierte < currentBestUNP) {
					improvement = true;
					currentBestUNP = a.unplatzierte;
					currentBestSolution = a.getSolution().getSolutionClone();
					solutionStack.push(currentBestSolution);



				}

			}
			// A complete schedule with no soft violations ends the search, because run breaks when
			// this method returns true.
			if (a.soft == 0 && a.unplatzierte == 0) {
				overallBestSolution = currentBestSolution = a.getSolution().getSolutionClone();
				overallBestSCP = currentBestSCP = a.soft;
				return true;
			}
		}
		return false;
	}

	/**
	 * main loop
	 */
	public void run() {
		Date startNow = new Date();

		long startTime = startNow.getTime();
		// Stops one second early, e.g. 300 s gives 299000 ms after the start, which leaves time
		// for the final search and the file output.
		Date deadline = new Date(startTime + (maxTimeAllowed - 1) * 1000);

		// main loop
		stagnationCount = 0;
		while (new Date().getTime() < deadline.getTime()) {
			
			

			iterate();
		
			evaporate();

			
			runs++;

			// Cleared before manageSolutions, which sets it on any new best.
			improvement = false;
			if (manageSolutions())
				break; // important! if solution is feasible break


			if (improvement)

				stagnationCount = 0;
			else
				stagnationCount++;
			// Restart: normalize, run bigLs once on the overall best, reload it, then reload one
			// schedule from the stack.
			if (stagnationCount > numStagnatingIterations || (spreadSCP == 0)) {



				normalizePhero();
			
				currentBestUNP = 2000000;
				currentBestSCP = 2000000;
			

				bigLs.search(overallBestSolution, problem);
			
				overallBestSCP = bigLs.getSoftConstraints(overallBestSolution, problem);

		
				loadSol(overallBestSolution, reloadSolutionPhero);

				for (int b = 0; b < 10; b++) {
					resetWeights[b] = 1.0 / (b + 1);
				}
				resetShake.setWeights(resetWeights);
				// Index 0 has the largest weight, so the shake value tends toward small numbers.
				int shake = resetShake.get(0);

	

				// Once a complete schedule exists, the stack is counted from the newest end: with
				// size 7, shake 0 picks index 6. When shake exceeds the stack, the overall best
				// receives a second deposit.
				if (shake < solutionStack.size()) {
					Solution activeRefloatSolution = solutionStack.get(shake);
					if (overallBestUNP == 0) {
						activeRefloatSolution = solutionStack.get((solutionStack.size()-shake-1));
					}

					loadSol(activeRefloatSolution, reloadSolutionPhero);
				} else {
					

					loadSol(overallBestSolution, reloadSolutionPhero);
				}
					stagnationCount = 0;

			}
			

		}
		// if there is no improvement then still the currentBest is considered
		if (overallBestSolution == null)
			overallBestSolution = currentBestSolution;
		// Applies a final deep search only when the best schedule is complete but still has soft
		// violations.
		if ((overallBestSCP > 0) && (overallBestUNP == 0))
			bigLs.search(overallBestSolution, problem);

	
		System.out.println();
		System.out.println("randomSeed " + randomSeed + "\n");

		// Re-reads the instance and evaluates the best schedule, so the default file name carries
		// the distance to feasibility and the soft penalty.
		TimeTablingIO io = new TimeTablingIO();
		io.readInstanceData(problem.name);

		io.setSolution(overallBestSolution.eventSlots, overallBestSolution.eventRooms);
		TTEval eval = io.evaluateSolution(false);

		String solutionFile;
		if (this.solutionFile != null)
			solutionFile = this.solutionFile;
		else
			solutionFile = problem.name + "_" + eval.distanceToFeasibility + "_" + eval.totalSoftConstraintPenalty
					+ "_" + randomSeed + ".sln";
		overallBestSolution.write(solutionFile);
		overallBestSolution.write(problem.name + "_" + eval.distanceToFeasibility + "_"
				+ eval.totalSoftConstraintPenalty + "_" + randomSeed + ".sln");
	}

	// ---------- main --------------------------------------------------------

	private static void printUsage() {
		System.out.println("Usage: java -Xmx1024M -jar AcoITC07 "
				+ "<allowed time> <instance file> [<solution file> [<random seed>]]");
	}

	public static void main(String[] args) {
		AcoITC07 itc = null;
		String solution = null;
		int time = 0;
		long seed = 0;
		ProblemInstance problem = null;

		// Accepts 2 to 4 arguments, as listed in printUsage.
		if (args.length < 2 || args.length > 4) {
			printUsage();
			System.exit(0);
		}
		try {
			time = Integer.parseInt(args[0]);
			String tim = args[1];
			if (args.length >= 3) {
				// Appends .sln or .tim when the extension is missing.
				if (!args[2].endsWith(".sln"))
					solution = args[2] + ".sln";
				else
					solution = args[2];
			}
			if (!tim.endsWith(".tim"))
				tim = tim + ".tim";
			problem = new ProblemInstance(tim);
			problem.readInstanceData();
			if (args.length == 4) {
				seed = Long.parseLong(args[3]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			printUsage();
			System.exit(1);
		}

		itc = new AcoITC07(problem);
		itc.setGlobalEvaporationRate(0.7f);
		itc.setNumAnts(20);
		itc.setMaxTimeAllowed(time);
		itc.setNumStagnatingIterations(500);
		itc.setPenalty(0.3f);
		// This second call replaces the 0.7 set above, so the run uses 0.75.
		itc.setGlobalEvaporationRate(0.75f);
		itc.setSolutionFile(solution);
		// enforce given seed
		if (seed != 0)
			itc.setRandomSeed(seed);
		else
			itc.setRandomSeed(new Random().nextLong());
		System.out.println();
		System.out.println("randomSeed " + itc.getRandomSeed() + "\n");

		// go
		itc.run();
	}

	public String getSolutionFile() {
		return solutionFile;
	}

	public void setSolutionFile(String solutionFile) {
		this.solutionFile = solutionFile;
	}
}
