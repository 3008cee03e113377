/*
 * Improves a timetable's soft-constraint score by moving costly events one at a time, with a
 * bounded chain of evictions. search copies the caller's slot and room arrays into a SolutionDTO,
 * which keeps a slot-by-room grid and a slot-by-student busy table in step with them. It ranks
 * placed events by their local cost, and for each top candidate it unplaces the event and calls
 * searchAndPlace. searchAndPlace either puts the event in a free room or evicts the single event
 * blocking a slot and recurses on it, passing the running cost change down as gainSoFar. A result
 * is written back only when the full recount from getSoftConstraints drops, and calls on one
 * instance must not overlap because they share scratch arrays.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class LocalSearch {

	/**
	 * Scratch table, per time slot and student, of the index of the event that student attends
	 * there, or -1. getSoftConstraints resets and refills it, and the constructor sizes it, so it
	 * must cover ProblemInstance.nTimeslots rows and pi.nStudents columns.
	 */
	private final int studentA[][];
	/**
	 * maxDepth bounds the eviction chain: searchAndPlace starts at depth 0 and gives up past
	 * maxDepth, so with 5 up to six events can move in one attempt. maxTries caps how many of the
	 * ranked costly events search tries.
	 */
	private int maxDepth = 5, maxTries = 1050;

	public int getMaxDepth() {
		return maxDepth;
	}

	public void setMaxDepth(int maxDepth) {
		this.maxDepth = maxDepth;
	}

	public int getMaxTries() {
		return maxTries;
	}

	public void setMaxTries(int maxTries) {
		this.maxTries = maxTries;
	}

	/**
	 * One candidate placement found by searchAndPlace. conflictEvent is -1 for a move into a free
	 * room, otherwise it is the single event that must be evicted. freeRoom is -1 when the event
	 * takes the evicted event's own room, and softGain is the cost change, where lower is better.
	 */
	private class ConflictInfo {

		public int conflictEvent;
		public int timeSlot;
		public int freeRoom;
		public int softGain;

		public ConflictInfo(int conflictEvent, int timeSlot, int freeRoom,
				int softGain) {
			super();
			this.conflictEvent = conflictEvent;
			this.timeSlot = timeSlot;
			this.freeRoom = freeRoom;
			this.softGain = softGain;
		}
	}

	/**
	 * Orders moves by ascending softGain, so index 0 after sorting is the cheapest move.
	 */
	private class ConflictInfoComparator implements Comparator<ConflictInfo> {
		public int compare(ConflictInfo obj1, ConflictInfo obj2) {
			if (obj1.softGain < obj2.softGain) {
				return -1;
			} else if (obj1.softGain > obj2.softGain) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Working copy of a timetable: eventSlots and eventRooms give each event's slot and room (-1
	 * when unplaced), timeTable maps slot and room to event (-1 when empty), and
	 * studentAvailability is false where a student has a class. placeEvent and unplaceEvent keep
	 * all four in step.
	 */
	private class SolutionDTO {

		public int[] eventSlots;
		public int[] eventRooms;
		public int[][] timeTable;

		public boolean[][] studentAvailability;

		/**
		 * Builds the grid and the busy table from the two arrays. Events with slot -1 are skipped,
		 * so partial timetables are accepted, and the caller's arrays are cloned so later moves
		 * never touch them.
		 */
		public SolutionDTO(int[] eventSlots, int[] eventRooms,
				ProblemInstance pi) {
			super();
			this.eventSlots = eventSlots.clone();
			this.eventRooms = eventRooms.clone();
			this.timeTable = computeTimeTable(pi, eventSlots, eventRooms);
			this.studentAvailability = new boolean[ProblemInstance.nTimeslots][pi.nStudents];

			for (int i = 0; i < ProblemInstance.nTimeslots; i++) {
				for (int k = 0; k < pi.nStudents; k++) {
					this.studentAvailability[i][k] = true;
				}
			}

			for (int i = 0; i < pi.nEvents; i++) {
				if (eventSlots[i] == -1) {
					continue;
				}
				for (int k = 0; k < pi.nStudents; k++) {
					if (eventSlots[i] == -1) {
						continue;
					}
					if (pi.studentAttends[k][i]) {
						this.studentAvailability[eventSlots[i]][k] = false;
					}
				}
			}
		}

		/**
		 * Copy constructor used by getCopy: every row of the grid and the busy table is cloned, so
		 * moves on the copy leave the source unchanged. It assumes both tables have
		 * ProblemInstance.nTimeslots rows.
		 */
		public SolutionDTO(int[] eventSlots, int[] eventRooms,
				int[][] timeTable, boolean[][] studentAvailability) {
			super();
			this.eventSlots = eventSlots.clone();
			this.eventRooms = eventRooms.clone();

			this.timeTable = new int[ProblemInstance.nTimeslots][];
			this.studentAvailability = new boolean[ProblemInstance.nTimeslots][];

			for (int i = 0; i < timeTable.length; i++) {
				this.timeTable[i] = timeTable[i].clone();
				this.studentAvailability[i] = studentAvailability[i].clone();
			}
		}

		public final SolutionDTO getCopy() {
			return new SolutionDTO(eventSlots, eventRooms, timeTable,
					studentAvailability);
		}

		/**
		 * Puts the event in the given slot and room and marks each of its students busy there. The
		 * caller must make sure the cell is empty and the event is currently unplaced, since
		 * neither is checked.
		 */
		public final void placeEvent(int event, int timeSlot, int freeRoom,
				ProblemInstance pi) {
			this.timeTable[timeSlot][freeRoom] = event;
			this.eventRooms[event] = freeRoom;
			this.eventSlots[event] = timeSlot;

			for (int i : pi.eventStudents[event]) {
				studentAvailability[timeSlot][i] = false;
			}
		}

		/**
		 * Reverses placeEvent using the event's current slot and room, then marks every student of
		 * the event free in that slot. The event must be placed, because a slot of -1 would index
		 * outside the tables.
		 */
		public final void unplaceEvent(int event, ProblemInstance pi) {
			int timeSlot = this.eventSlots[event];
			int freeRoom = this.eventRooms[event];

			this.timeTable[timeSlot][freeRoom] = -1;
			this.eventRooms[event] = -1;
			this.eventSlots[event] = -1;

			for (int i : pi.eventStudents[event]) {
				studentAvailability[timeSlot][i] = true;
			}
		}
	}

	/**
	 * Sizes the scratch arrays once. numEvents must be at least pi.nEvents, and the other two must
	 * be at least the time slot and student counts of every instance searched.
	 */
	public LocalSearch(int numEvents, int numTimeSlots, int numStudents) {
		studentA = new int[numTimeSlots][numStudents];
		conflictCost = new int[numEvents];
		conflictEvents = new Integer[numEvents];
	}

	/**
	 * Local cost of an event that is already placed, read from the busy table, which must already
	 * include the event itself. It adds the event's size when the event sits in the day's last
	 * slot. It adds one for each student-slot within two slots either side where that student's
	 * run of classes reaches three. Per student, it adds 1 if the day holds just one class, or -1
	 * if it holds exactly two, since without this event that day would fall to a single class.
	 */
	private static final int getCostForEvent(int eventId, SolutionDTO solution,
			ProblemInstance pi) {
		int cost = 0;
		// a day has 9 time slots
		int d = solution.eventSlots[eventId] / 9;
		// Example: slot 20 gives day 2 and hour 2, so the day spans slots 18 to 26 and the run
		// window spans hours 0 to 4, which is slots 18 to 22.
		int h = solution.eventSlots[eventId] % 9;

		int consecutiveCost = 0;
		int endOfDayCost = 0;
		int singleClassDayCost = 0;

		// The last-hour penalty counts every student of the event, matching the per-student
		// last-slot count in getSoftConstraints.
		if (h == 8) {
			endOfDayCost = pi.eventSizes[eventId];
		}

		int fromHour = (h - 2 < 0) ? 0 : h - 2;
		int toHour = (h + 2 > 8) ? 8
				: h + 2;

		int fromTimeSlot = d * 9;
		int toTimeSlot = d * 9
				+ 8;

		int fromTimeSlotConsecutive = fromTimeSlot + fromHour;
		int toTimeSlotConsecutive = fromTimeSlot + toHour;

		/*
		 * INFO: für jeden einzelnen Schüler werden sowohl
		 * consecutiveCountGesamt als auch dayslotEventCount ermittelt
		 */
		for (int i : pi.eventStudents[eventId]) {
			int consecutiveCountGesamt = 0;
			// Für fehlende Stunden (consecutive)
			for (int j = fromTimeSlotConsecutive; j <= toTimeSlotConsecutive; j++) {
				// The run counter resets on each free slot, so a run of four busy slots inside the
				// window adds 2, at its third and fourth slots.
				consecutiveCountGesamt = (solution.studentAvailability[j][i] == false) ? consecutiveCountGesamt + 1
						: 0;
				if (consecutiveCountGesamt >= 3)
					consecutiveCost++;
			}

			// Für Anzahl von Stunden pro Tag (Single)
			int dayslotEventCount = 0;
			for (int j = fromTimeSlot; j <= toTimeSlot; j++) {
				if (solution.studentAvailability[j][i] == false)// für Schüler i haben wir
													// eine Stunde an dem Tag
				{
					dayslotEventCount++;
				}
			}
			if (dayslotEventCount == 1) // hat der Schüler nur eine Stunde an
										// dem Tag
			{
				singleClassDayCost++;
			} else if (dayslotEventCount == 2)// hat der Schüler genau zwei
												// Stunden an dem Tag
			{
				singleClassDayCost -= 1;
			}
		}
		cost = endOfDayCost + singleClassDayCost + consecutiveCost;
		return cost;
	}

	/*
	 * Wir nehmen an, das event ist zu timeSlot gesetzt. und wolln die Kosten
	 * für event berechnen.
	 */

	private static final int getCostWithEvent(int eventId, int timeSlot,
			SolutionDTO solution, ProblemInstance pi) {
		// Same measure as getCostForEvent, but for a hypothetical placement in timeSlot. That slot
		// counts as busy for each of the event's students even though the busy table does not mark
		// it yet, so the event need not be placed.
		int cost = 0;
		int d = timeSlot / 9;
		int h = timeSlot % 9;

		int consecutiveCost = 0;
		int endOfDayCost = 0;
		int singleClassDayCost = 0;

		if (h == 8) {
			endOfDayCost = pi.eventSizes[eventId];
		}

		int fromHour = (h - 2 < 0) ? 0 : h - 2;
		int toHour = (h + 2 > 8) ? 8
				: h + 2;

		int fromTimeSlot = d * 9;
		int toTimeSlot = d * 9
				+ 8;

		int fromTimeSlotConsecutive = fromTimeSlot + fromHour;
		int toTimeSlotConsecutive = fromTimeSlot + toHour;

		/*
		 * INFO: für jeden einzelnen Schüler werden sowohl
		 * consecutiveCountGesamt als auch dayslotEventCount ermittelt
		 */
		for (int i : pi.eventStudents[eventId]) {
			int consecutiveCountGesamt = 0;
			// Für fehlende Stunden (consecutive)
			for (int j = fromTimeSlotConsecutive; j <= toTimeSlotConsecutive; j++) {
				consecutiveCountGesamt = (solution.studentAvailability[j][i] == false || j == timeSlot) ? consecutiveCountGesamt + 1
						: 0;
				if (consecutiveCountGesamt >= 3)
					consecutiveCost++;
			}

			// Für Anzahl von Stunden pro Tag (Single)
			int dayslotEventCount = 0;
			for (int j = fromTimeSlot; j <= toTimeSlot; j++) {
				if (solution.studentAvailability[j][i] == false || j == timeSlot)// für
																					// Schüler
																					// i
																					// haben
																					// wir
																					// eine
																					// Stunde
																					// an
																					// dem
																					// Tag
				{
					dayslotEventCount++;
				}
			}
			if (dayslotEventCount == 1) // hat der Schüler nur eine Stunde an
										// dem Tag
			{
				singleClassDayCost++;
			} else if (dayslotEventCount == 2)// hat der Schüler genau zwei
												// Stunden an dem Tag
			{
				singleClassDayCost -= 1;
			}
		}
		cost = endOfDayCost + singleClassDayCost + consecutiveCost;
		return cost;
	}

	/**
	 * Cost of placing eventId in timeSlot as if idOfOtherEvent were already removed. A slot counts
	 * as busy when it is timeSlot itself, or when the busy table marks it and the mark does not
	 * come from idOfOtherEvent for a student of that event.
	 */
	private static final int getCostWithEventButWithoutOtherEvent(int eventId,
			int idOfOtherEvent, int timeSlot, SolutionDTO solution,
			ProblemInstance pi) {
		int cost = 0;
		int d = timeSlot / 9;
		int h = timeSlot % 9;

		int consecutiveCost = 0;
		int endOfDayCost = 0;
		int singleClassDayCost = 0;

		if (h == 8) {
			endOfDayCost = pi.eventSizes[eventId];
		}

		int fromHour = (h - 2 < 0) ? 0 : h - 2;
		int toHour = (h + 2 > 8) ? 8
				: h + 2;

		int fromTimeSlot = d * 9;
		int toTimeSlot = d * 9
				+ 8;

		int fromTimeSlotConsecutive = fromTimeSlot + fromHour;
		int toTimeSlotConsecutive = fromTimeSlot + toHour;

		/*
		 * INFO: für jeden einzelnen Schüler werden sowohl
		 * consecutiveCountGesamt als auch dayslotEventCount ermittelt
		 */
		for (int i : pi.eventStudents[eventId]) {

			// Für fehlende Stunden (consecutive)
			int consecutiveCountGesamt = 0;
			for (int j = fromTimeSlotConsecutive; j <= toTimeSlotConsecutive; j++) {
				// für Schüler i haben wir eine Stunde an dem Tag
				boolean kommtVom_idOfOtherEvent = pi.studentAttends[i][idOfOtherEvent]
						&& solution.eventSlots[idOfOtherEvent] == j;

				// A busy mark at the other event's slot is ignored only for students who attend
				// that event; for other students the mark still counts.
				boolean istNichtFreieExcluded_und_anderesEventIstExcluded = (!solution.studentAvailability[j][i] && !kommtVom_idOfOtherEvent);

				boolean fuerDieseMethodeFreieZeit = j != timeSlot;

				if (!fuerDieseMethodeFreieZeit
						|| istNichtFreieExcluded_und_anderesEventIstExcluded) {
					consecutiveCountGesamt = consecutiveCountGesamt + 1;
				} else {
					consecutiveCountGesamt = 0;
				}

				if (consecutiveCountGesamt >= 3) {
					consecutiveCost++;
				}
			}

			// Für Anzahl von Stunden pro Tag (Single)
			int dayslotEventCount = 0;
			for (int j = fromTimeSlot; j <= toTimeSlot; j++) {
				// für Schüler i haben wir eine Stunde an dem Tag
				boolean kommtVom_idOfOtherEvent = pi.studentAttends[i][idOfOtherEvent]
						&& solution.eventSlots[idOfOtherEvent] == j;

				boolean istNichtFreieExcluded_und_anderesEventIstExcluded = (!solution.studentAvailability[j][i] && !kommtVom_idOfOtherEvent);

				boolean fuerDieseMethodeFreieZeit = j != timeSlot;

				if (istNichtFreieExcluded_und_anderesEventIstExcluded
						|| !fuerDieseMethodeFreieZeit)// Durch
																	// fuerDieseMethodeFreieZeit
																	// ist die
																	// Eine
																	// Stunde
																	// immer mit
																	// dabei
				{
					dayslotEventCount++;
				}
			}

			if (dayslotEventCount == 1) // hat der Schüler nur eine Stunde an
										// dem Tag
			{
				singleClassDayCost++;
			} else if (dayslotEventCount == 2)// hat der Schüler genau zwei
												// Stunden an dem Tag
			{
				singleClassDayCost -= 1;
			}
		}
		cost = endOfDayCost + singleClassDayCost + consecutiveCost;
		return cost;
	}

	/**
	 * Tries to place an unplaced event in solution and returns true once it is placed, possibly
	 * after a chain of evicted and re-placed events. Each allowed slot is checked for conflicts:
	 * placed predecessors not earlier, placed successors not later, and events in that slot
	 * sharing a student. A slot with no conflict yields one free move per fitting empty room, and
	 * a slot with exactly one unlocked conflict yields swap moves. gainSoFar is the summed cost
	 * change of the chain so far, where negative means improvement.
	 */
	private final boolean searchAndPlace(int event, ProblemInstance pi,
			SolutionDTO solution, int currentDepth, int gainSoFar,
			Set<Integer> lockedEvents) {
		// Depth cut-off. The top-level call uses 0, so the chain holds at most maxDepth+1 events.
		if (currentDepth > maxDepth) {
			return false;
		}

		// Nothing here removes an event from the set, so locked events stay locked for the rest of
		// this top-level attempt. This keeps the chain from evicting an event it has already
		// moved.
		lockedEvents.add(event);

		ArrayList<ConflictInfo> freeMoves = new ArrayList<>();
		ArrayList<ConflictInfo> swapMoves = new ArrayList<>();
		for (int i = 0; i < ProblemInstance.nTimeslots; i++) {
			int conflictCount = 0;
			int conflictId = -1;

			if (!pi.eventAvailability[event][i]) {
				// skip this time slot
				continue;
			}

			// predecessors
			for (Integer id : pi.eventPredecessors[event]) {
				// A predecessor in this slot or later breaks the order, and so does a successor in
				// this slot or earlier. conflictId keeps the last offender, which matters only
				// when the count ends at one.
				if (solution.eventSlots[id] != -1
						&& solution.eventSlots[id] >= i) {
					conflictCount++;
					conflictId = id;
				}
			}

			// successors
			for (Integer id : pi.eventSuccessors[event]) {
				if (solution.eventSlots[id] != -1
						&& solution.eventSlots[id] <= i) {
					conflictCount++;
					conflictId = id;
				}
			}

			// student and room availability
			int freeRoomsNum = 0;
			for (int j = 0; j < pi.nRooms; j++) {
				// An occupied room conflicts when its event shares at least one student. An empty
				// room counts as free only if it has the event's features and enough seats.
				if (solution.timeTable[i][j] != -1) {
					if (pi.konfliktLVA[event][solution.timeTable[i][j]] > 0) {
						conflictCount++;
						conflictId = solution.timeTable[i][j];
					}
				} else {
					// check room size and features
					boolean von_RoomfeatureKonf_Verboten = pi.eventroomfeature_konf[event][j];

					if (!von_RoomfeatureKonf_Verboten) {
						freeRoomsNum++;
					}
				}
			}

			// Each fitting empty room gives its own move, but the cost depends only on the slot,
			// so all rooms in one slot tie.
			if (freeRoomsNum > 0 && conflictCount == 0) {
				// we have some free rooms and no conflicts with any other
				// events
				// -> add as free move
				for (int k = 0; k < pi.nRooms; k++) {
					if (pi.eventroomfeature_konf[event][k] || solution.timeTable[i][k] != -1) {
						continue;
					}

					int softGain = getCostWithEvent(event, i, solution, pi);
					freeMoves.add(new ConflictInfo(-1, i, k,
							softGain));
				}
			} else if (conflictCount == 1 && !lockedEvents.contains(conflictId)) {
				boolean found = false;
				// Cost the blocking event carries where it now sits. It is subtracted below
				// because evicting the blocker removes that cost.
				int costOfentfernen = getCostForEvent(conflictId, solution, pi);
				if (freeRoomsNum > 0) {
					// swap to free room
					for (int j = 0; j < pi.nRooms && !found; j++) {
						if (pi.eventroomfeature_konf[event][j] || solution.timeTable[i][j] != -1) {
							continue;
						}

						// Swap cost example: if the blocker costs 3 where it is and the event
						// would cost 1 in this slot without it, the move scores 1 - 3 = -2.
						int currentCost = -costOfentfernen
								+ getCostWithEventButWithoutOtherEvent(event,
										conflictId, i, solution, pi);
						swapMoves.add(new ConflictInfo(conflictId, i, j,
								currentCost));
					}
				} // swap with conflict event itself
				else if (solution.eventSlots[conflictId] == i) {
					// With no fitting empty room, the event can only take the blocker's own room.
					// That works only when the blocker is in this same slot and its room suits the
					// event, so a precedence blocker in another slot gives no move.
					if (!pi.eventroomfeature_konf[event][solution.eventRooms[conflictId]]) {

						int currentCost = -costOfentfernen
								+ getCostWithEventButWithoutOtherEvent(event,
										conflictId, i, solution, pi);
						swapMoves.add(new ConflictInfo(conflictId, i,
								-1, currentCost));
						found = true;
					}
				}
			}
		}

		// Place event to time slot with best gain (free moves first --> depth
		// 1)
		if (freeMoves.size() > 0) {
			Collections.sort(freeMoves, new ConflictInfoComparator());

			ConflictInfo moveToDo = freeMoves.get(0);

			// Only the cheapest free move is tried, and it is taken only when it ends the chain
			// with a net gain. Example: at the top level an event of cost 4 is removed, so
			// gainSoFar is -4; a best free move of cost 2 gives 2 - 4 = -2 and is placed. A best
			// move of cost 4 gives 0, and the search fails without trying swaps.
			if (moveToDo.softGain + gainSoFar < 0) {
				// place in the room where we get minimum soft constraint
				// violation
				solution.placeEvent(event, moveToDo.timeSlot,
						moveToDo.freeRoom, pi);
				return true;
			}
		} // if there is no free move (depth 1) check the swap moves (depth
			// >1)
		else if (swapMoves.size() > 0) {
			Collections.sort(swapMoves, new ConflictInfoComparator());

			// Swap moves are tried cheapest first, each on a throwaway copy, so a failed branch
			// leaves solution untouched.
			for (ConflictInfo moveToDo : swapMoves) {

				// find new place for conflict event
				SolutionDTO tmpSolution = solution.getCopy();
				if (moveToDo.freeRoom >= 0) {
					tmpSolution.unplaceEvent(moveToDo.conflictEvent, pi);
					tmpSolution.placeEvent(event, moveToDo.timeSlot,
							moveToDo.freeRoom, pi);
				} else {
					// swap with conflict event itself
					tmpSolution.unplaceEvent(moveToDo.conflictEvent, pi);
					// The blocker's room is read from solution, because unplaceEvent has already
					// cleared it in the copy.
					tmpSolution.placeEvent(event, moveToDo.timeSlot,
							solution.eventRooms[moveToDo.conflictEvent], pi);
				}

				// The evicted event now needs a new place one level deeper, and the chain's cost
				// change grows by this move's softGain. The chain succeeds only if it ends in a
				// free move with a negative total.
				if (searchAndPlace(moveToDo.conflictEvent, pi,
								tmpSolution, currentDepth + 1, moveToDo.softGain
										+ gainSoFar, lockedEvents)) {
					// On success, the copy's arrays replace solution's by reference, which is why
					// every change above was made on the copy.
					solution.eventRooms = tmpSolution.eventRooms;
					solution.eventSlots = tmpSolution.eventSlots;
					solution.timeTable = tmpSolution.timeTable;
					solution.studentAvailability = tmpSolution.studentAvailability;
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Copies both arrays element by element into the arrays of the ant's Solution, up to the
	 * length of each source array, so the target arrays must be at least as long.
	 */
	public void copySolutionToAnt(Ant1 ant, int[] eventSlots, int[] eventRooms) {
		Solution solution = ant.getSolution();
		System.arraycopy(eventSlots, 0, solution.eventSlots, 0,
				eventSlots.length);
		System.arraycopy(eventRooms, 0, solution.eventRooms, 0,
				eventRooms.length);
	}

	/**
	 * Builds the slot-by-room grid: -1 marks an empty room, otherwise the cell holds the event
	 * index, and unplaced events are skipped. If two events share a slot and room, the higher
	 * index wins.
	 */
	public static final int[][] computeTimeTable(ProblemInstance pi,
			int[] eventSlots, int[] eventRooms) {
		int[][] timeTable = new int[ProblemInstance.nTimeslots][pi.nRooms];
		for (int i = 0; i < ProblemInstance.nTimeslots; i++) {
			Arrays.fill(timeTable[i], -1);
		}

		for (int i = 0; i < eventSlots.length; i++) {
			if (eventSlots[i] == -1) {
				continue;
			}

			timeTable[eventSlots[i]][eventRooms[i]] = i;
		}

		return timeTable;
	}

	/**
	 * Per-search scratch. conflictCost holds each placed event's local cost, and conflictEvents
	 * holds the events with positive cost, filled up to the count found in search.
	 */
	private final int[] conflictCost;
	private final Integer[] conflictEvents;

	/**
	 * Runs one improvement pass over solution and returns true if any move was kept. Events with
	 * positive local cost are ranked from highest cost down, and at most maxTries of them are
	 * tried in that order. Each try starts from a fresh copy of the current solution, so a kept
	 * improvement carries into later tries, while the ranking stays as computed at the start.
	 */
	public boolean search(Solution solution, ProblemInstance pi) {

		int confCounter=0;
		SolutionDTO solutionDTO = new SolutionDTO(solution.eventSlots,
				solution.eventRooms, pi);
		int currentSoftConstraints = getSoftConstraints(solutionDTO, pi);

		for (int i = 0; i < pi.nEvents; i++) {
			if (solution.eventSlots[i] == -1) {
				continue;
			}
			this.conflictCost[i] = getCostForEvent(i, solutionDTO, pi);
			if (this.conflictCost[i] > 0) {
				this.conflictEvents[confCounter++] = i;
			}
		}

		// Sorts by descending cost so the worst events come first. Ties keep ascending event
		// order, because Arrays.sort on objects is stable.
		Arrays.sort(this.conflictEvents, 0, confCounter,
				new Comparator<Integer>() {
					public int compare(Integer eventId1, Integer eventId2) {
						if (LocalSearch.this.conflictCost[eventId1] > LocalSearch.this.conflictCost[eventId2]) {
							return -1;
						} else if (LocalSearch.this.conflictCost[eventId1] < LocalSearch.this.conflictCost[eventId2]) {
							return 1;
						} else {
							return 0;
						}
					}
				});

		int countMaxTries=Math.min(confCounter, this.maxTries);

		Set<Integer> lockedEvents = new HashSet<Integer>();

		boolean improved = false;
		// Verbesseren bei den ersten 'maxTries' der "conflictEvents"-Kandidaten
		// Es wird versucht einen Event jeweils zu verbessern
		for (int e = 0; e < countMaxTries; e++) {

			int eventId = this.conflictEvents[e];

			// Locks are cleared so each try starts with no event locked.
			lockedEvents.clear();
			// The starting gain passed to searchAndPlace is minus the event's cost before it is
			// unplaced, so a success means the placements found cost less in total than the event
			// did.
			SolutionDTO tmpSolution = new SolutionDTO(solution.eventSlots,
					solution.eventRooms, pi);//eigentliche Lösung

			// unplace event (that have conflicts)
			int cmpGain = getCostForEvent(eventId, tmpSolution, pi);// local
																	// gleich
																	// conflictCost[eventID]

			tmpSolution.unplaceEvent(eventId, pi);// local

			// search recursively for new placement of event
			if (searchAndPlace(eventId, pi, tmpSolution, 0, -cmpGain,
					lockedEvents)) {

				// now compute value of new eventSlots
				int newSoftConstraints = getSoftConstraints(tmpSolution, pi);

				// The local gain is only an estimate, so the change is kept only if a full recount
				// of the whole timetable is lower.
				if (newSoftConstraints < currentSoftConstraints) {

					// The solution's arrays are replaced by the copy's, by reference. The copy's
					// grid and busy table are not kept, because the next try rebuilds them from
					// these arrays.
					solution.eventRooms = tmpSolution.eventRooms;
					solution.eventSlots=tmpSolution.eventSlots;

					currentSoftConstraints = newSoftConstraints;
					improved = true;
				}
			}
		}
		return improved;
	}

	/**
	 * Total soft-constraint count of a Solution, computed on a fresh DTO so the Solution itself is
	 * not changed.
	 */
	public int getSoftConstraints(Solution solution, ProblemInstance pi) {
		return getSoftConstraints(new SolutionDTO(solution.eventSlots,
				solution.eventRooms, pi), pi);
	}

	/**
	 * For each student and each of 5 days of 9 slots, counts one per class in the last slot, one
	 * per slot where a run of consecutive classes reaches three or more, and one per day with
	 * exactly one class. Example: classes in hours 0 to 3 give runs of 1, 2, 3 and 4, which add 2.
	 * As a side effect it writes to the DTO's busy table and refills studentA.
	 */
	private int getSoftConstraints(SolutionDTO solutionDTO, ProblemInstance pi) {
		int constraintsWeight = 0;
		int constraintsLectureInLastSlot = 0;
		int consecutiveCountGesamt = 0;
		int singleClassesCount = 0;

		for (int l = 0; l < ProblemInstance.nTimeslots; l++) {
			for (int j = 0; j < pi.nStudents; j++) {
				// Every cell is reset first because studentA is reused across calls.
				studentA[l][j] = -1; // what event is
													// taking place at
													// l
			}
		}
		// Fill up the studenAvailability for the deployed events
		for (int l = 0; l < pi.nEvents; l++) {
			if (solutionDTO.eventSlots[l] == -1) {
				continue;
			}
			for (int k = 0; k < pi.nStudents; k++) {
				if (solutionDTO.eventSlots[l] == -1) {
					continue;
				}
				if (pi.studentAttends[k][l]) {
					// The DTO constructor already sets these busy marks; this pass also records
					// the event index per slot and student in studentA.
					solutionDTO.studentAvailability[solutionDTO.eventSlots[l]][k] = false;
					studentA[solutionDTO.eventSlots[l]][k] = l;
				}
			}
		}

		// Prüfe 3 aufeinander folgende Stunden pro Tag und Stunden im letzten Slot
		for (int k = 0; k < pi.nStudents; k++) {

			for (int d = 0; d < 5; d++) {

				consecutiveCountGesamt = 0;
				for (int h = 0; h < 9; h++) {
					int i = d * 9 + h;
					boolean eventI = !solutionDTO.studentAvailability[i][k];
					if (eventI) {
						if (h == 8) {
							constraintsLectureInLastSlot++;
						}
					}
					consecutiveCountGesamt = (solutionDTO.studentAvailability[i][k] == true) ? 0
							: consecutiveCountGesamt + 1;
					if (consecutiveCountGesamt >= 3)
						constraintsWeight = constraintsWeight + 1;
				}

			}
		}

		// Tage mit genau einer Stunde
		for (int k = 0; k < pi.nStudents; k++) {

			for (int d = 0; d < 5; d++) {
				int singleClassesTagCount = 0;
				for (int h = 0; h < 9; h++) {
					int i = d * 9 + h;
					boolean eventI = !solutionDTO.studentAvailability[i][k];
					if (eventI) {
						singleClassesTagCount++;
					}
				}
				if (singleClassesTagCount == 1)
					singleClassesCount++;

			}
		}

		int constrainSum = constraintsLectureInLastSlot + constraintsWeight
				+ singleClassesCount;

		return constrainSum;
	}
}
