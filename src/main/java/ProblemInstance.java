/*
 * Loads a course timetabling instance from a plain text file and derives the lookup tables the
 * search uses. readInstanceData parses the counts, the room sizes, and the attendance, feature,
 * availability and ordering matrices, one value per line. berechne_KonfliktLVA then turns the
 * ordering matrix into predecessor and successor lists and counts shared students for each pair of
 * events. Finally, it marks which rooms each event cannot use and lists each event's students. The
 * time grid is fixed at 45 slots, which LocalSearch reads as 5 days of 9.
 */
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class ProblemInstance {
	public int nEvents = 0;
	public int nRooms = 0;
	public int nFeatures = 0;
	public int nStudents = 0;

	public int eventSizes[] = null;
	public int roomSizes[] = null;
	public boolean studentAttends[][] = null;
	public boolean roomFeatures[][] = null;
	public boolean eventFeatures[][] = null;
	public boolean eventAvailability[][] = null;
	public int eventEvent[][] = null;

	public ArrayList<Integer> eventPredecessors[] = null;
	public ArrayList<Integer> eventSuccessors[] = null;

	public int eventStudents[][] = null;
	public boolean eventIsFirst[] = null;

	public static final boolean USE_CONSTRAINTS_4_5 = true;

	public static final int nTimeslots = 45;

        /**
         * True where room r cannot hold event e, either because it lacks a feature the event needs
         * or because it has fewer seats than the event has students.
         */
        public boolean[][] eventroomfeature_konf;

        public int tempconf = 0;
	/**
	 * Number of students each pair of events shares, symmetric with a zero diagonal. LocalSearch
	 * treats any positive value as a clash within one slot.
	 */
	public int konfliktLVA[][] = null;

	public String name = "";

	public ProblemInstance(String name) {
		this.name = name;
	}

	protected void readInstanceData() {
		readInstanceData(name);
	}

	public Solution getTemplateSolution() {
		return new Solution(nEvents, this);
	}

	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		String NEW_LINE = "\n";

		result.append(name+ "#events: \t" + nEvents);
		result.append(NEW_LINE + "#rooms: \t" + nRooms);
		result.append(NEW_LINE + "#features: \t" + nFeatures);
		result.append(NEW_LINE + "#students: \t" + nStudents);
		return result.toString();
	}

	/**
	 * Expects the first line to hold four space-separated numbers: events, rooms, features,
	 * students. One number per line follows: room sizes, then row by row a students-by-events
	 * attendance matrix, rooms-by-features, events-by-features, events-by-45-slots availability,
	 * and an events-by-events ordering matrix. Any read or parse error, including a short first
	 * line or a truncated file, prints a message and ends the process with status 1.
	 */
	protected void readInstanceData(String instanceName) {
		try {
			BufferedReader in = new BufferedReader(new FileReader(instanceName));
			String line = null;

			/* read general data */
			line = in.readLine();
			String[] splittedLine = line.split(" ");

			nEvents = Integer.parseInt(splittedLine[0]);
			nRooms = Integer.parseInt(splittedLine[1]);
			nFeatures = Integer.parseInt(splittedLine[2]);
			nStudents = Integer.parseInt(splittedLine[3]);

			/* read room sizes */
			roomSizes = new int[nRooms];

			for (int i = 0; i < nRooms; i++) {
				line = in.readLine();
				roomSizes[i] = Integer.parseInt(line);
			}

			/* read student data */
			studentAttends = new boolean[nStudents][nEvents];

			for (int i = 0; i < nStudents; i++) {
				for (int j = 0; j < nEvents; j++)
				{
					line = in.readLine();
					// Only a value of exactly 1 counts as true; any other integer reads as false.
					studentAttends[i][j] = Integer.parseInt(line) == 1;
				}
			}

			/* read room feature data */
			roomFeatures = new boolean[nRooms][nFeatures];

			for (int i = 0; i < nRooms; i++) {
				for (int j = 0; j < nFeatures; j++) {
					line = in.readLine();
					roomFeatures[i][j] = Integer.parseInt(line) == 1;
				}
			}

			/* read event feature data */
			eventFeatures = new boolean[nEvents][nFeatures];

			for (int i = 0; i < nEvents; i++) {
				for (int j = 0; j < nFeatures; j++) {
					line = in.readLine();
					eventFeatures[i][j] = Integer.parseInt(line) == 1;
				}
			}

			/* create event availability */
			eventAvailability = new boolean[nEvents][nTimeslots];

			for (int i = 0; i < nEvents; i++) {
				for (int j = 0; j < nTimeslots; j++) {
					line = in.readLine();
					eventAvailability[i][j] = Integer.parseInt(line) == 1;
				}
			}

			eventEvent = new int[nEvents][nEvents];
			for (int i = 0; i < nEvents; i++) {
				for (int j = 0; j < nEvents; j++) {
					line = in.readLine();
					eventEvent[i][j] = Integer.parseInt(line);
				}
			}
			in.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.err.println("Inputfile not found!" + e.getMessage());
			System.exit(1);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			System.err
					.println("Solution file does not fulfill specification.");
			System.exit(1);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			System.err
					.println("Solution file does not fulfill specification.");
			System.exit(1);
		}

		// Hier erstelle ich Knotenfärbung
		berechne_KonfliktLVA();

		// eventSizes holds the number of attending students per event, used for the room-size
		// check and the last-slot penalty.
		eventSizes = new int[nEvents];// Sammlung aller
												// Anzahl von Schülern
		eventStudents = new int[nEvents][];

		eventroomfeature_konf = new boolean[nEvents][nRooms];

		for (int r = 0; r < nRooms; r++) {
			for (int e = 0; e < nEvents; e++)
			{
				eventSizes[e] = getEventSize(e);

				for (int rf = 0; rf < nFeatures; rf++) 
				{

					if (eventFeatures[e][rf] == true && roomFeatures[r][rf] == false)
					{
						eventroomfeature_konf[e][r]=true;
					}
				}

				// check event size vs room size
				if (roomSizes[r] < getEventSize(e)) {
					eventroomfeature_konf[e][r]=true;
				}

			}

		}

		// Each row is sized from eventSizes, so it holds exactly the event's students in ascending
		// index order.
		for (int l = 0; l < nEvents; l++) {
			int eventSize = eventSizes[l];
			eventStudents[l] = new int[eventSize];
			int cursor = 0;
			for (int k = 0; k < nStudents; k++) {
				if (studentAttends[k][l]) {
					eventStudents[l][cursor++] = k;
				}
			}
		}
	}

	private int getEventSize(int event) {
		int result = 0;

		for (int i = 0; i < nStudents; i++) {
			if (studentAttends[i][event]) {
				result++;
			}
		}

		return result;
	}

	/**
	 * A location packs slot and room into one number, slot times nRooms plus room. With 10 rooms,
	 * slot 3 room 4 is 34, and the two getters below recover 3 and 4.
	 */
	int getLocationId(int timeSlot, int room) {
		return timeSlot * nRooms + room;
	}

	int getTimeSlotFromLocation(int location) {
		return location / nRooms;
	}

	int getRoomFromLocation(int location) {
		return location % nRooms;
	}

	int getNumLocations() {
		return nTimeslots * nRooms;
	}

	/**
	 * Must run after eventEvent and studentAttends are read, because it rebuilds the precedence
	 * lists and the shared-student counts from them.
	 */
	public void berechne_KonfliktLVA() {
		// erstelle Adjazenzmatrix für Knotenfärbung
		konfliktLVA = new int[nEvents][nEvents];

		eventIsFirst = new boolean[nEvents];
		eventPredecessors = new ArrayList[nEvents];
		eventSuccessors = new ArrayList[nEvents];

		for (int i = 0; i < nEvents; i++) {
			eventIsFirst[i] = true;
			eventPredecessors[i] = new ArrayList<Integer>();
			eventSuccessors[i] = new ArrayList<Integer>();
		}

		for (int i = 0; i < nEvents; i++) {
			for (int j = 0; j < nEvents; j++) {
				konfliktLVA[i][j] = 0;
				// A 1 at row i, column j means event i must come before j: i is listed as a
				// predecessor of j, and j is marked as not first.
				if (eventEvent[i][j] == 1) {
					eventIsFirst[j] = false;

					eventPredecessors[j].add(i);
					// both are equivalent
					eventSuccessors[i].add(j);

				}
			}
		}

		for (int k = 0; k < nStudents; k++) {
			for (int l = 0; l < nEvents; l++) {
				// Each unordered pair is visited once per student, with l2 below l, and both
				// mirror cells are raised. konfliktLVA[l][l2] therefore ends as the number of
				// students attending both, and tempconf sums this over all pairs.
				for (int l2 = 0; l2 < l; l2++)
				{
					if (l != l2 && studentAttends[k][l] == true && studentAttends[k][l2] == true) 
					{
						konfliktLVA[l][l2] += 1;
						konfliktLVA[l2][l] += 1;
						tempconf++;
					}
				}
			}
		}
	}
	// Ende Knotenfärbung
}
