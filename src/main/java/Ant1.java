import java.util.Random;

/**
 * One ant. It builds a timetable greedily from the colony's weighted permutations, counts soft
 * violations per event, and deposits pheromone.
 */
public class Ant1 {

	/**
	 * Number of events left without slot and room after constructSolution.
	 */
	public int unplatzierte;
	// for greedy algorithm
	// including room assignment
	private Solution solution;

	private ProblemInstance inst;
	private AcoITC07 colony;

	// speziell für mögliches Plotten interessante Auswertungsnummer
	public int soft = -1;
	private int[] konflikte_ts = null;
	private boolean[][] studentAvailability = null;
	/**
	 * Last event seen in each slot per student. Entries are read only where studentAvailability is
	 * false in the same call, so values from earlier calls are never used.
	 */
	private int[][] studentA = null; 
	private int eod = 0, longintensive = 0, single = 0;
	

	private boolean[][] ts_event_konf;

	// to have a random selection out of the shuffled ARRAY mischevent
	private final int[] mischevent;


	private final int[] cx;
	private final int[] cy;

	private Random rng;

	// 1 hangeliste für Zeitslots, und eine für Räume

	private final WeightedRandomPermutation[] roomPerm;
	private final WeightedRandomPermutation[] tsPerm;

	public Ant1(ProblemInstance inst, AcoITC07 colony) {

		this.inst = inst;
		// contains tryoutary assignments
		// and later also the best assignment found
		// only assignments in slots and rooms
		solution = this.inst.getTemplateSolution();

		// connect the ant with its colony
		this.colony = colony;
		// obtain the random number generator of the colony

		rng = colony.getRng();

		// and the room and timeslot Hangeliste of the colony
		roomPerm = colony.getRoomPerm();
		
		// These arrays belong to the colony, so every ant uses the same permutation objects and
		// weights.
		tsPerm = colony.getTsPerm();

		// to calculate the x and y for the
		// roomPerm and tsPerm
		Cantor.generate(ProblemInstance.nTimeslots, this.inst.nRooms);
		cx = Cantor.x;
		cy = Cantor.y;

	
		konflikte_ts = new int[this.inst.nEvents];
		studentAvailability = new boolean[ProblemInstance.nTimeslots][this.inst.nStudents];
		studentA = new int[ProblemInstance.nTimeslots][this.inst.nStudents];
		
		// which events can NOT be placed into which timeslots
		ts_event_konf = new boolean[this.inst.nEvents][ProblemInstance.nTimeslots];

		// mischle event, to get a random creating order of the solutions

		mischevent = new int[this.inst.nEvents];
		for (int i = 0; i < this.inst.nEvents; i++) {
			mischevent[i] = i;

		}

	}

	

	public Solution getSolution() {
		return solution;
	}

	/**
	 * 
	 * 
	 * Greedy-Heuristic, der zufällig Event an Zeitslot plaziert beim Versuch
	 * eine komplette Lösung zu finden.
	 * Wissensberechnung/Wissensspeicher geschieht über Cantor-Scancurve 
	 * 
	 * @return immer true
	 * 
	 */

	public boolean constructSolution() {
		int i, j, k, l, lj;
		WeightedRandomPermutation rp;
		WeightedRandomPermutation tsr;

		// in random Reihenfolge Ereignisse plazieren
		Util.getMixedSeq(mischevent, rng);

		// Initiallisiere Solution
		for (i = 0; i < inst.nEvents; i++) {
			konflikte_ts[i] = 0;
			solution.eventRooms[i] = -1;
			solution.eventSlots[i] = -1;
			for (j = 0; j < ProblemInstance.nTimeslots; j++) {
				ts_event_konf[i][j] = false;
			}

		}

		unplatzierte = inst.nEvents;

		// Anzahl aller Timeslot/Raum-Kombinationen

		j = ProblemInstance.nTimeslots * inst.nRooms;

		// für jedes Events
		l1: for (int h : mischevent) {

			tsr = tsPerm[h];
			rp = roomPerm[h];

			tsr.reset();
			rp.reset();
			// gehe mit Cantor Scancurve die besten Times,Rooms Kombinationen
			// bis
			// Event h platziert wurde

			l2: for (k = 0; k < j; k++) {
				// cx and cy step through timeslot and room ranks in Cantor order, so pairs with a
				// small rank sum are tried first: (0,0), (0,1), (1,0), ...
				i = cx[k];
				l = cy[k];
				int s = tsr.get(i);
				int r = rp.get(l);

				// Erfolgreiche Platzierungskriterien
				// ist Event h noch nicht platziert?
				// ist Event h im Timeslot verfügbar?
				// ist Event h NICHT timeslot konfliktbehaftet?
				// ist Raum groß genug?
				// ist Raumausstattung für Event h ok?

				if (solution.eventRooms[h] == -1 && inst.eventAvailability[h][s] && !ts_event_konf[h][s]
						&& (inst.roomSizes[r] >= inst.eventSizes[h])
						&& !(inst.eventroomfeature_konf[h][r])) {
					


					// durchsuche nun alle Events, versuche mögl. plazierte

					for (lj = 0; lj < inst.nEvents; lj++) {
						// ist Event lj plaziert?
						// dann überprüfe ob Raum bereits besetzt ist
						// dann ist physische Konflikt vorhanden

						if (solution.eventSlots[lj] == s && solution.eventRooms[lj] == r) {
							// That room is already taken in this slot, so the next pair is tried.
							continue l2;
						}
					}
					solution.eventRooms[h] = r;
					solution.eventSlots[h] = s;
					// wenn alle Constraints True ergeben dann plaziere Event
					// h

					unplatzierte--;
					// Konflikttest
					for (i = 0; i < inst.nEvents; i++) {

						// Studenten-Konflikte
						if (inst.konfliktLVA[h][i] > 0) {
							ts_event_konf[i][s] = true;
							
						}

					}
					// Event-Event-Konflikte

					for (i = 0; i < inst.nEvents; i++) {

						// Event i darf nicht in oder vor Timeslot s liegen
						if (inst.eventEvent[h][i] == 1)
							for (lj = 0; lj <= s; lj++) {
								ts_event_konf[i][lj] = true;
								
							}

						// Event i darf nicht in oder nach Timeslot s liegen
						if (inst.eventEvent[h][i] == -1)
							for (lj = s; lj < ProblemInstance.nTimeslots; lj++) {
								ts_event_konf[i][lj] = true;
								
							}

					}

					// If no pair passes, h keeps -1 and stays counted as unplaced.
					continue l1;
				}
			}
		}

		return true;
	}

	/**
	 * Soft Constraints 1.) only one lecture on a day 2.) more than two
	 * lectures in a row on the same day 3.) a lecture in the last slot of the
	 * day. Aktualisiert die Soft-Constraint-Zähler der aktuellen Lösung.
	 */
	public void updateSoftConstraints() {
		

		int e, d, p, s, l, lj, p1, ev1, ev1b, ev2b;
		

		eod = 0;
		longintensive = 0;
		single = 0;

		// initialisieren
			for (e = 0; e < inst.nEvents; e++) {
				konflikte_ts[e] = 0;
			}
			for (p = 0; p < ProblemInstance.nTimeslots; p++) {
				for (s = 0; s < inst.nStudents; s++) {
					studentAvailability[p][s] = true;
				}
			}

		// Studentenplan--Konflikte aufdecken-----------------------------------
		

		for (e = 0; e < inst.nEvents; e++) {
											
			if (solution.eventSlots[e] != -1) {
				for (s = 0; s < inst.nStudents; s++) {
					if (solution.eventSlots[e] != -1) {
						
					
						if (inst.studentAttends[s][e]) {
							studentAvailability[solution.eventSlots[e]][s] = false;
							// If a student has two events in one slot, only the higher index stays
							// here and gets charged.
							studentA[solution.eventSlots[e]][s] = e;
						}
					}
				}
			}
		}

	

		// soft constraint 3: Veranstaltung im letzten Slot des Tages
		for (s = 0; s < inst.nStudents; s++) { // für alle Studenten S

			// Fixed grid of 5 days with 9 slots each, which needs at least 45 timeslots. Slot
			// d*9+8 is the last of a day, e.g. 26 on day 2.
			for (d = 0; d < 5; d++) {
				p1 = d * 9 + 9 - 1;
				if (!(studentAvailability[p1][s])) {
					eod++;
					ev1 = studentA[p1][s];
					konflikte_ts[ev1]++;
				}
			}

		}

		// Studentenplan--Konflikte aufdecken-----------------------------------
		

		// soft constraint 2=: intensive workload
		for (s = 0; s < inst.nStudents; s++) {
			l = 0;
			p = 0;

			for (d = 0; d < 5; d++) {
				// l counts consecutive busy slots within a day. Each slot that extends a run to 3
				// or more adds one violation and charges the three events ending there, so a run
				// of 4 counts 2.
				while (p < 9) {

					if (!(studentAvailability[p + d * 9][s])) 
					{
						l++;

					} else {
						l = 0;

					}

					// Merke der drittletzten Ereignissvorkommen
					if (l >= 3) {
						ev1 = studentA[p + d * 9][s];
						ev1b = studentA[p + d * 9 - 1][s];
						ev2b = studentA[p + d * 9 - 2][s];
						konflikte_ts[ev1]++;
						konflikte_ts[ev1b]++;
						konflikte_ts[ev2b]++;
						longintensive++;

					}

					p++;
				}
				p = 0;
				l = 0;
			}
		}
		
		// Studentenplan--Konflikte aufdecken-----------------------------------
		

		// soft constraint 1=: one class on a day
		for (s = 0; s < inst.nStudents; s++) {
			l = 0;
			lj = -1;
			for (d = 0; d < 5; d++) {
				for (p = 0; p < 9; p++) {
					p1 = p + d * 9;
					if (!(studentAvailability[p1][s]))
					{
						l++;// event gefunden
						lj = p1;

					}
				}
				if (l == 1) {
					single++;
					// lj is the day's only busy slot.
					konflikte_ts[studentA[lj][s]]++;
					
				}
				l = 0;
				lj = -1;
			}
		}

		soft = single + longintensive + eod;// bestimme nun die Summe an allen soft constraints
	

	}

	/**
	 * Update the P2 pheromones after a new solution has been found by ant
	 * 
	 * @param pg
	 *            the room pheromone matrix to be updated
	 * @param pt
	 *            the timeslot pheromone matrix to be updated
	 */
	public void update(double[][] pg, double[][] pt) {
		int ts, room;
		float d = 0.0f, coef = 0.0f;

		
		

		//  Auswahl in Abhängigkeit von Unplatzierten Eventanzahl
		if (unplatzierte == 0)// vollständige gültige Lösung
			coef = 200.0f;// vollständige Lösung etwas mehr gewichten!
		else
			coef = 100.0f / unplatzierte;

		// Example: a complete solution gives 200^1.5 ≈ 2828; 4 unplaced events give 25^1.5 = 125.
		float multiplier = (float) Math.pow(coef, 1.5);

		// Must run before the deposit below. It subtracts penalties from the same matrices and
		// returns the unit d.
		d = spezial_update(pg, pt, multiplier);

		int x;
		for (x = 0; x < inst.nEvents; x++) {
			ts = solution.eventSlots[x];

			// is it a place where the event was placed during construction

			if (ts != -1) {
				// Together with spezial_update, each placed event gains a net multiplier * d *
				// Util.penalty[k], where k is its conflict count.
				pt[x][ts] = pt[x][ts] + multiplier * d;

			}

			room = solution.eventRooms[x];
			if (room != -1) {

				pg[x][room] = pg[x][room] + multiplier * d;
			}

		}

	}

	// Rückgängig machen der negativen Phero abhängig von solution.eventtimeslots*
	// solution.eventrooms
	public float spezial_update(double[][] pg, double[][] pt, float multiplier) {
		

		// Ergebis ist hundertprozentig korrekt
		if (soft == 0)
			return 1.0f; // Maximum belohnen mit diesem Phero

		// soft equals this sum and is nonzero here. Example: 40 violations give d = 25.
		float d = 1000.0f / (single + longintensive + eod);

		// dynamische Verteilung an alle Events
		// Bestimme, an welchem timeslot/room(event) constraint verletzt wurde
		for (int event = 0; event < inst.nEvents; event++) {

			int location = solution.eventRooms[event];
			int timeslot = solution.eventSlots[event];

			if (location != -1) {
				// konflikte_ts[event] indexes Util.penalty, so that table must reach the largest
				// per-event count. Only events with a room are charged, and their slot is assumed
				// set.
				float coef = (1.0f - Util.penalty[konflikte_ts[event]]) * multiplier;

				pt[event][timeslot] -= coef * d;

				pg[event][location] -= coef * d;

			}
		}

		return d;
	}

	// accessor methods

	public void setSoft(int soft) {
		this.soft = soft;
	}

	public int[] getKonflikteTs() {
		return konflikte_ts;
	}

	public void setRng(Random rng) {
		this.rng = rng;

	}

}
