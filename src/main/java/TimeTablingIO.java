import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class TimeTablingIO
{
    // hard and soft constraints
    public static final boolean USE_CONSTRAINTS_4_5 = true;

    public static final int nTimeslots = 45; // only for informational purposes here - code is not really generic for
                                            // other values of this

    public int nEvents = 0;     // Determined from Instancedata
    public int nRooms = 0;      // Determined from Instancedata
    public int nFeatures = 0;   // Determined from Instancedata
    public int nStudents = 0;   // Determined from Instancedata

    public int[] roomSizes = null;      // Instancedaten speichern in dieses Array

    public boolean[][] studentAttends = null;       // A_ij  in the specification

    public boolean[][] roomFeatures = null;         // R_ij in the specification

    public boolean[][] eventFeatures = null;        // F_ij in the specification

    public boolean[][] eventAvailability = null;    // T_ij in the specification
    
    public int[][] eventEvent = null;    // Vorgänger untereinander speichern

    public int[] eventSlots = null;     // Solutiondata speichern in dieses Array
    public int[] eventRooms = null;     // Solutiondata speichern in dieses Array
    
    /**
     * Lazily created through the no-argument constructor, so it holds no data until a read method
     * is called on it.
     */
    private static TimeTablingIO instance=null;
    private static String strFileName=null;
    
    public int[] eventNumSuccessors = null;
    public int[][] konfliktLVA = null;
    public int tempconf = 0;
    
    @SuppressWarnings("unchecked")
	public ArrayList<Integer>[] eventPredecessors=null;
    @SuppressWarnings("unchecked")
	public ArrayList<Integer>[] eventSuccessors=null;

    /** read a tim instance file and a corresponding sln solution file and evaluate it.
     * @param infile - name of both files, without the extensions .tim and .sln
     */
    private TimeTablingIO( String infile){
	// Reads infile.tim and infile.sln from the path as given, then evaluates verbosely; the result
	// is not kept.
	String instanceFile = infile + ".tim";
        String solutionFile = infile + ".sln";

        // read Instance and Solution data from file
        readInstanceData(instanceFile);
        readSolutionData(solutionFile);

        // evaluate
        evaluateSolution();
    }
    
    public TimeTablingIO(){
    	
    }
    
    public static TimeTablingIO getInstance(){
    	if (instance==null){
    		instance=new TimeTablingIO();
    	}
    	return instance;
    }
    
    public static  void setFileName(String FileName){
    	strFileName=FileName;
    }
    
    public static String getFileName(){
    	return strFileName;
    }

    /** reads the *.tim named (infile) data file (which is not part of the solution) into our data structures
     * @param infile name and path of the *.tim file 
     */
    protected void readInstanceData(String infile){

        // File layout: one header line, then one integer per line in the order below. With E
        // events, R rooms, F features and S students the file has 1 + R + S*E + R*F + E*F + E*45 +
        // E*E lines. For example, E=2, R=1, F=1, S=1 gives 101 lines.
        try {
            BufferedReader inpStream = new BufferedReader( new FileReader( infile ) );
            String buffer;
            String[] tokens;

            //get roomdata
            buffer = inpStream.readLine();
            // Erste Zeilenbeschreibung auslesen und in entsprechende Variablen speichern
            tokens = buffer.split(" ");
            // The header is split on single spaces, so doubled spaces or tabs there make the parse
            // fail.
            nEvents = Integer.parseInt( tokens[0] );
            nRooms = Integer.parseInt( tokens[1] );
            nFeatures = Integer.parseInt( tokens[2] );
            nStudents = Integer.parseInt( tokens[3] );

            // Nun sind wir in Zeile 2
            roomSizes = new int[nRooms];		// Arrays initialisieren...
            
            // Raumgrösse einlesen 
              
            for (int room_idx = 0; room_idx < nRooms; room_idx++){
                buffer = inpStream.readLine();
                roomSizes[room_idx] = Integer.parseInt( buffer );
            }
            
            // Nun sind wir dann in der Zeile 2+nRooms
            // read studentdata	// Anschliessend kommt eine Matrix, die zeigt ob student i an event j teilnimmt
            studentAttends = new boolean[nStudents][nEvents];
            for (int student_idx = 0; student_idx < nStudents; student_idx++){
                for (int event_idx = 0; event_idx < nEvents; event_idx++){
                    buffer = inpStream.readLine();
                    // Only the value 1 counts as true; any other integer reads as false. The same
                    // holds for the feature and availability matrices below.
                    studentAttends[student_idx][event_idx] = ( Integer.parseInt( buffer ) == 1 );
                    // Jedes Event ist "markiert" mit True oder False, ob die students teilnehmen oder nicht
                }
            }

            // Read roomdata	// Anschliessend kommt eine Matrix, die zeigt ob Raum i Feature j "besitzt"
            roomFeatures = new boolean[nRooms][nFeatures];
            for (int room_idx = 0; room_idx < nRooms; room_idx++){
                for (int feature_idx = 0; feature_idx < nFeatures; feature_idx ++){
                    buffer = inpStream.readLine();
                    roomFeatures[room_idx][feature_idx] = ( Integer.parseInt( buffer ) == 1 );
                    // Jeder Raum ist "markiert" mit True oder False, ob der Raum ein bestimmtes Feature hat oder nicht
                }
            }

            // Read eventdata	// Anschliessend kommt eine Matrix, die zeigt ob Event i Feature j "besitzt"
            eventFeatures = new boolean[nEvents][nFeatures];
            for (int event_idx = 0; event_idx < nEvents; event_idx ++){
                for (int feature_idx = 0; feature_idx < nFeatures; feature_idx ++){
                    buffer = inpStream.readLine();
                    eventFeatures[event_idx][feature_idx] = ( Integer.parseInt( buffer ) == 1 );
                    // Jedes Event ist "markiert" mit True oder False, ob das Event ein bestimmtes Feature hat oder nicht
                }
            }

        /* 5 days * 9 slots = 45 timeslots.
        * eventAvailability [ i ] [ j ] holds if event i is available in timeslot j.  */
        //Read eventAvailability Dates
            eventAvailability = new boolean[nEvents][nTimeslots];
            for (int event_idx = 0; event_idx < nEvents; event_idx ++){
                for (int timeslot_idx = 0; timeslot_idx < nTimeslots; timeslot_idx ++){
                    buffer = inpStream.readLine();
                    eventAvailability[event_idx][timeslot_idx] = ( Integer.parseInt( buffer ) == 1 );
                    // Jedes Event ist "markiert" mit True oder False, ob das event gehalten werden KANN zu diesem Zeitpunkt!
                    // D.H. ob es geplant werden darf oder nicht
                }
            }
            
            //Read EventEvent Matrix.
            eventEvent = new int[nEvents][nEvents];
            for (int event_idx = 0; event_idx < nEvents; event_idx ++){
                for (int other_event_idx = 0; other_event_idx < nEvents; other_event_idx ++){
                    buffer = inpStream.readLine();
                    // Kept as raw integers; only a value of 1 is treated as a precedence link,
                    // both below and in evaluateSolution.
                    eventEvent[event_idx][other_event_idx] =  Integer.parseInt( buffer );
 
                }
            }
            inpStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            System.err.println( "Inputfile not found!" + e.getMessage() );
            System.exit(1);
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            System.err.println( "Solution file does not fulfill specification." );
            System.exit(1);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            System.err.println( "Solution file does not fulfill specification." );
            System.exit(1);
        }
        
        // Vorgänger und Nachfolger speichern
        eventPredecessors = new ArrayList[nEvents]; // eine ArrayList wo die Vorgänger gespeichert sind
        eventSuccessors = new ArrayList[nEvents];
        for (int i=0; i<nEvents; i++) {eventPredecessors[i] = new ArrayList<Integer>();eventSuccessors[i] = new ArrayList<Integer>();
        }
        
        for (int i=0; i<nEvents; i++) {
        	for (int j=0; j<nEvents; j++) {
        		// eventEvent[i][j]==1 means i must come before j, so i is a predecessor of j and j
        		// a successor of i.
        		if (eventEvent[i][j] == 1) { eventPredecessors[j].add(i); eventSuccessors[i].add(j);}
        	}
        }
    }

    /** reads the *.sln file, which contains our
     * solution data
     * @param infile name and path of the *.sln file
     */
    protected void readSolutionData(String infile){

        // Expects exactly nEvents lines of "slot<TAB>room", with -1 allowed for unassigned; lines
        // beyond nEvents are ignored.
        try {
            BufferedReader inpStream = new BufferedReader( new FileReader( infile ) );
            String buffer;
            String[] tokens;

            //read solution data
            eventSlots = new int[nEvents];
            eventRooms = new int[nEvents];
            for (int i = 0; i < nEvents; i++) {									// eine Zeile pro Event
                buffer = inpStream.readLine();									// ===> ANZAHL DER ZEILEN IN DER .SLN !
                // Split on tabs only: a space-separated line yields one token, lands in the
                // ArrayIndexOutOfBoundsException handler and exits.
                tokens = buffer.split("\t");									// D.H. mit readLine kommt nun jeweils eine ganze Zeile => spalten sind mit "\t" getrennt
                eventSlots[i] = Integer.parseInt( tokens[0] ); 			// token zu int...
                eventRooms[i] = Integer.parseInt( tokens[1] );
            }
            inpStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            System.err.println( "Inputfile not found!" + e.getMessage() );
            System.exit(1);
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            System.err.println( "Solution file does not fulfill specification." );
            System.exit(1);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            System.err.println( "Solution file does not fulfill specification." );
            System.exit(1);
        }
    }

    /**
     * The arrays are stored by reference, so later changes by the caller affect the next
     * evaluation.
     */
    public void setSolution(int[]sol_slots, int[]sol_rooms) {
        eventSlots = sol_slots;
        eventRooms = sol_rooms;
    }

    /**
     * Evaluates without per-violation output; the summary block is still printed.
     */
    public TTEval evaluateSolution(int[]sol_slots, int[]sol_rooms) {
        setSolution(sol_slots, sol_rooms);
        return evaluateSolution(false);
    }

    public void evaluateSolution() {
        evaluateSolution(true);
    }

    /**
     * Slot s lies on day s/9 at position s%9; for example, slot 20 is day 2, position 2.
     */
    public TTEval evaluateSolution(boolean verbosePrint) {

        // unplaced events
        int  distanceToFeasibility = 0;
        long nUnplacedEvents = 0;
        int i = 0;

        for (i=0; i<nEvents; i++) {
            if (eventSlots[i]==-1){
                nUnplacedEvents += 1;
                if(verbosePrint) System.out.println("Event "+i+" does not have a timeslot assigned");
                // every student attending an unplaced event adds to the distance to feasibility
                for (int s=0; s< nStudents; s++)
                    if (studentAttends[s][i]){
                        // The distance is the sum of attendees over unplaced events; for example,
                        // unplaced events with 30 and 12 students give 42.
                        distanceToFeasibility+=1;
                    }
            }
            if(eventRooms[i]==-1 && verbosePrint) System.out.println("Event "+i+" does not have a room assigned");
        }

        // Number of unsuitable rooms etc
        int i0, i2, i3;
        int iStudent;
        int iFeature;

        long nEventsInUnsuitableRooms = 0;
        long nEventsInUnpermissableTimeslots = 0;

        // Events without a room skip the size and feature checks. An event failing several of them
        // still counts once toward nEventsInUnsuitableRooms.
        for (i0=0; i0<nEvents; i0++) {
            // determine number of actual attendees of that event i0
            int nAttendees=0;
            for (i2=0; i2<nStudents; i2++)
                if (studentAttends[i2][i0])
                    nAttendees+=1;

            // check for room missmatches
            boolean unsuitableRoom = false;

            // violation of constraint 1
            if ((eventRooms[i0]!=-1)
                && (roomSizes[eventRooms[i0]]<nAttendees)){
                if(verbosePrint){
                    System.out.println("Event "+i0+" requires a room of size "+nAttendees);
                    System.out.println("It has been assigned a room ("+eventRooms[i0]+") of size "+roomSizes[eventRooms[i0]]);
                }
                unsuitableRoom=true;  // irgendetwas ist falsch - also setzen wir das flag
            }

            // violation (or not) of constraint 3
            for (iFeature=0; iFeature<nFeatures; iFeature++){
                if (eventRooms[i0]!=-1) {
                    if ((eventFeatures[i0][iFeature]) && (!roomFeatures[eventRooms[i0]][iFeature])){
                        if(verbosePrint){
                            System.out.println("Event "+i0+" requires feature "+iFeature);
                            System.out.println("It has been assigned a room ("+eventRooms[i0]+") without feature "+iFeature);
                        }
                        unsuitableRoom=true;
                    }
                }
            }
            if(unsuitableRoom) nEventsInUnsuitableRooms+=1;

            // check for availability of the timeslot. If it is not available, then verbose print it as well
            if ((eventSlots[i0]!=-1) && (eventAvailability[i0][eventSlots[i0]]==false)){
                if(verbosePrint) System.out.println("Event "+i0+" has been assigned slot "+eventSlots[i0]+" and is not available at that time");
                nEventsInUnpermissableTimeslots +=1;
            }
        }

        // Check constraints 0
        long nOrderingProblems = 0;

        for (i0=0; i0<nEvents; i0++)
            for (i3=0; i3<nEvents; i3++){
                // eventEvent[i3][i0]==1 requires i0's slot to be strictly later than i3's, so
                // equal slots count as a violation. Pairs with an unplaced event are skipped.
                if ((eventEvent[i3][i0]==1) && (eventSlots[i0]!=-1) && (eventSlots[i3]!=-1) && (eventSlots[i0]<=eventSlots[i3])){
                    if(verbosePrint) System.out.println("Event "+i0+" (slot "+eventSlots[i0]+")  must take place after event "+i3+" (slot "+eventSlots[i3]+") but does not.");
                    nOrderingProblems += 1;
                }
            }

        // Check constraints 1 & 2 & 4 & 5
        boolean[][] timeslotFreeForStudent = new boolean[nTimeslots][nStudents];
        int i1;
        long nStudentClashes = 0;
        int slot;

        for ( iStudent = 0; iStudent < nStudents; iStudent++)
            for ( slot = 0; slot < nTimeslots; slot++)
                timeslotFreeForStudent[slot][iStudent]=true;

        for ( iStudent = 0; iStudent < nStudents; iStudent++){
            for (i0=0; i0<nEvents; i0++){
                for (i1=0; i1<i0; i1++)
                    if ((eventSlots[i0] != -1) && (eventSlots[i1] != -1) && (studentAttends[iStudent][i0]) && (studentAttends[iStudent][i1])){
                        // Counts pairs: one student with three events in the same slot adds 3.
                        if (eventSlots[i0]==eventSlots[i1]) nStudentClashes += 1;
                        if(verbosePrint && (eventSlots[i0]==eventSlots[i1])) System.out.println("Student "+iStudent+" has to attend both event "+i0+" and event "+i1+" in slot "+eventSlots[i0]);
                    }
            // Check constraint 4
            if (eventSlots[i0] != -1){
                // Fills the occupancy table used by the soft-constraint checks; this runs once per
                // event inside the event loop.
                if (studentAttends[iStudent][i0])
                    timeslotFreeForStudent[eventSlots[i0]][iStudent]=false;
            }
            }
        }


        // Check constraints 2

        long nRoomsInNeedOfTheSameTimeslot = 0;
        for (i0=0; i0<nEvents; i0++)
            for (i1=0; i1<i0; i1++)
                if((eventSlots[i0]!=-1) && (eventSlots[i1]!=-1) && (eventRooms[i0]!=-1) && (eventRooms[i1]!=-1)){
                    if ((eventSlots[i0]==eventSlots[i1]) && (eventRooms[i0]==eventRooms[i1])){
                        // Also counts pairs, so three events sharing a room and slot add 3.
                        nRoomsInNeedOfTheSameTimeslot+=1;
                        if(verbosePrint) System.out.println("Events "+i0+" and event "+i1+" both occur in slot "+eventSlots[i0]+" and room "+eventRooms[i0]);
                    }
                }

        //fuehre ueberpruefung der Constraints 4&5 aus

        // Three in a row
        long nTriples = 0;
        int iDay = 0;
        for (iStudent = 0; iStudent<nStudents; iStudent++)
            for (iDay=0; iDay<5; iDay++) {
                int nConsecutive = 0;
                for (slot=0; slot<9; slot++){
                    // The counter resets each day, so runs never cross days. Every slot that ends
                    // a run of 3 or more adds one, so 4 in a row cost 2 and 5 cost 3.
                    if (!timeslotFreeForStudent[slot+iDay*9][iStudent]) nConsecutive ++;
                    else nConsecutive = 0;
                    if (nConsecutive >= 3){
                        nTriples ++;
                        if(verbosePrint) System.out.println("Student "+iStudent+" has a set of three events up to slot "+(slot+iDay*9));
                    }
                }
            }

        //  Single events on a day
        long nSingles = 0;
        int whereIsSingle = 0;
        if(verbosePrint) System.out.println("\n");
        for (iStudent = 0; iStudent<nStudents; iStudent++)
            for (iDay=0; iDay<5; iDay++) {
                int nEntitiesOnGivenDay = 0;
                whereIsSingle = -1;
                for (slot=0; slot<9; slot++){
                    if (!timeslotFreeForStudent[slot+iDay*9][iStudent])
                    {
                        nEntitiesOnGivenDay += 1;
                        whereIsSingle = slot+iDay*9;
                    }
                }

                // Only a day with exactly one occupied slot is penalised; empty days cost nothing.
                if (nEntitiesOnGivenDay == 1){
                    nSingles += 1;
                    if(verbosePrint) System.out.println("Student "+iStudent+" has an event in slot " +whereIsSingle +" which is the only one on that day");
                }
            }

        long nEventsAtEnd = 0;
        for (iStudent = 0; iStudent<nStudents; iStudent++)
            {
            // Slots 8, 17, 26, 35 and 44 (9*d+8) are the last of each of the five days; each
            // occupied one costs 1 per student.
            if (!timeslotFreeForStudent[8][iStudent]) 		{
                if(verbosePrint) System.out.println("Student "+iStudent+" has an event in slot 8 which is at the end of a day" );
                nEventsAtEnd += 1;
            }
            if (!timeslotFreeForStudent[17][iStudent]) 		{
                if(verbosePrint) System.out.println("Student "+iStudent+" has an event in slot 17 which is at the end of a day" );
                nEventsAtEnd += 1;
            }
            if (!timeslotFreeForStudent[26][iStudent]) 		{
                if(verbosePrint) System.out.println("Student "+iStudent+" has an event in slot 26 which is at the end of a day" );
                nEventsAtEnd += 1;
            }
            if (!timeslotFreeForStudent[35][iStudent]) 		{
                if(verbosePrint) System.out.println("Student "+iStudent+" has an event in slot 35 which is at the end of a day" );
                nEventsAtEnd += 1;
            }
            if (!timeslotFreeForStudent[44][iStudent]) 		{
                if(verbosePrint) System.out.println("Student "+iStudent+" has an event in slot 44 which is at the end of a day" );
                nEventsAtEnd += 1;
            }
        }

        if(verbosePrint) System.out.println("\nNumber of unsuitable rooms = "+nEventsInUnsuitableRooms);
        if(verbosePrint) System.out.println("Number of unsuitable slots = "+nEventsInUnpermissableTimeslots);
        if(verbosePrint) System.out.println("Number of ordering problems = "+nOrderingProblems);
        if(verbosePrint) System.out.println("Number of student clashes = "+nStudentClashes);
        if(verbosePrint) System.out.println("Number of room clashes = "+nRoomsInNeedOfTheSameTimeslot  + "\n");

        boolean allHardConstraintsSatisfied = true;
        // Unplaced events are not part of this sum, so a timetable with unplaced events can still
        // be reported as valid.
        if (nOrderingProblems + nEventsInUnpermissableTimeslots + nEventsInUnsuitableRooms + nStudentClashes + nRoomsInNeedOfTheSameTimeslot > 0) {
            allHardConstraintsSatisfied = false;
        }

        // Unweighted sum: each triple, single day and end-of-day event costs 1.
        long totalSoftConstraintPenalty = (nTriples + nSingles + nEventsAtEnd);

        if (!allHardConstraintsSatisfied) {
            // ANSI escape codes give bold red or green text. This summary prints whatever
            // verbosePrint is.
            System.out.println("\033[0;31m\033[1m***This solution file does not give a valid timetable***\033[0m");
        }else{
            System.out.println("\033[0;32m\033[1mThis solution file gives a complete and feasible timetable\033[0m");
        }
        System.out.println("\nNumber of unplaced events = "+ nUnplacedEvents);
        System.out.println("Distance to feasibility = "+ distanceToFeasibility + "\n");
        System.out.println("Penalty for students having three or more events in a row = "+nTriples );
        System.out.println("Penalty for students having single events on a day = "+nSingles );
        System.out.println("Penalty for students having end of day events = "+nEventsAtEnd );
        System.out.println("\nTotal soft constraint penalty = " + totalSoftConstraintPenalty + "\n" );

        return new TTEval(distanceToFeasibility, nUnplacedEvents, nTriples , nSingles, nEventsAtEnd, allHardConstraintsSatisfied, totalSoftConstraintPenalty);

    }


    public static void main( String args[] )
    {
    	// Two arguments: instance base name and solution file name, both under data/. Writes an
    	// HTML view next to the solution and evaluates it.
    	if (args.length == 2){
    	TimeTablingIO d = new TimeTablingIO();
    	
    	
    	
    	d.readInstanceData("data/"+args[0]+".tim"); // tim-file mit work-precedence // lesen
    	d.readSolutionData("data/"+args[1]); // Mein output (temp) // lesen
    	
    	// Fills konfliktLVA, eventNumSuccessors and tempconf; neither writeHtml nor
    	// evaluateSolution reads them.
    	d.berechne_KonfliktLVA();
    	
    	d.writeHtml("data/"+args[1]);
    	d.evaluateSolution(false);
    	System.exit(0);
    	}
    	
        // One argument: base name read from the path as given, not under data/.
        if( args.length != 1 )
        {
            System.err.println( "invalid arguments." );
            System.err.println( "usage: TimeTablingIO <filename without extension>" );
            System.exit( 1 );
        }
        TimeTablingIO.setFileName(args[0]);
        new TimeTablingIO( args[0] );

    }

    /**
     * konfliktLVA[i][j] is the number of students attending both i and j; it is symmetric with a
     * zero diagonal. For example, 4 shared students put 4 in both [2][5] and [5][2]. tempconf is
     * not reset, so it accumulates over calls.
     */
    public void berechne_KonfliktLVA(){
    	
    	konfliktLVA = new int[nEvents][nEvents];
    	eventNumSuccessors = new int[nEvents];
    	
    	for (int i=0; i<nEvents; i++)
    		for (int j=0; j<nEvents; j++) {
    			konfliktLVA[i][j]=0;
    			// Gives the same number as eventSuccessors[i].size().
    			if (eventEvent[i][j] == 1) eventNumSuccessors[i]++;
    		}
    	
        for (int k=0;k<nStudents;k++)
        	for (int i=0;i<nEvents;i++)
        		for (int j=0;j<i;j++)
        			if (i!=j)
        			if (studentAttends[k][i] == true && studentAttends[k][j] == true) {
        				konfliktLVA[i][j]++;
        				konfliktLVA[j][i]++;
        				tempconf++;
        			}
    }
            
    /**
     * Needs readInstanceData first, because cells read eventSuccessors. Columns with slot%9==8 get
     * class freiende and mark the last slot of a day.
     */
    public void writeHtml( String fileName )
    {
    	try {
			BufferedWriter w= new BufferedWriter( new FileWriter( fileName + ".html" ) );
			w.append( "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"m.css \"></head><body>" );
			w.append( "<h1>" + fileName + "</h1><table>" );
			
			//Kopfzeile
			w.append("<tr class=\"fst\">");
			w.append("<th class=\"beschriftung\"></th>");
			for (int timeslot=0;timeslot<nTimeslots;timeslot++){
				if (timeslot%9==8) {
					w.append( "<th class=\"freiende\">" + timeslot + "</th>" );
				}else w.append( "<th>" + timeslot + "</th>" );
				
			}
			w.append("</tr>");
			//Kopfzeile Ende
						
			for (int zimmer=0;zimmer<nRooms;zimmer++){
				w.append( "<tr><td class=\"beschriftung\">Raum " + (zimmer) + ":</td>" );
				
				for (int timeslot=0;timeslot<nTimeslots;timeslot++){
					
					String s=".";
					int eventnumber = 0;
                    // If several events share this room and slot, the one with the highest index
                    // is shown.
                    for (int e=0;e<nEvents;e++)
                    	if (eventRooms[e] == zimmer)
                    		if (eventSlots[e] == timeslot)
                    			eventnumber = (e);
                    
                    // eventnumber defaults to 0, so this recheck tells a real match from "no event
                    // here".
                    if (eventRooms[eventnumber] == zimmer && eventSlots[eventnumber] == timeslot)
                    {
                    	// belegt0 marks events without successors.
                    	if (eventSuccessors[eventnumber].size()==0) w.append( "<td class=\"belegt0\">" + eventnumber + "</td>" );
                    	else w.append( "<td class=\"belegt\">" + eventnumber + "</td>" );
                    }else
					if (timeslot%9==8){
						w.append( "<td class=\"freiende\">" + s + "</td>" );
					}else w.append( "<td>" + s + "</td>" );
					
					
				}				
				w.append( "</tr>\n" );				
			}
			
			w.append( "</table>" );

			
			w.append( "<h1>Studenten</h1><table>" );
			
			//Kopfzeile
			w.append("<tr class=\"fst\">");
			w.append("<th class=\"beschriftung\"></th>");
			for (int timeslot=0;timeslot<nTimeslots;timeslot++){
				if (timeslot%9==8) {
					w.append( "<th class=\"freiende\">" + timeslot + "</th>" );
				}else w.append( "<th>" + timeslot + "</th>" );
				
			}
			w.append("</tr>");
			//Kopfzeile Ende
						
			for (int student = 0;student<nStudents;student++){
				w.append( "<tr><td class=\"beschriftung\">Student " + (student) + ":</td>" );
				
				for (int timeslot=0;timeslot<nTimeslots;timeslot++){
					
					String s=".";
					int eventnumber = 0;
                    for (int e=0;e<nEvents;e++)
                    	if (studentAttends[student][e] == true)
                    		if (eventSlots[e] == timeslot)
                    			eventnumber = (e);
                    
                    // Same recheck as for rooms: the default 0 must actually attend and sit in
                    // this slot.
                    if (studentAttends[student][eventnumber] == true && eventSlots[eventnumber] == timeslot)
                    	w.append( "<td class=\"belegt\">" + eventnumber + "</td>" );
                    else
					if (timeslot%9==8){
						w.append( "<td class=\"freiende\">" + s + "</td>" );
					}else w.append( "<td>" + s + "</td>" );
					
					
				}				
				w.append( "</tr>\n" );				
			}
			
			w.append( "</table>" );

			
			
			w.append( "</body></html>" );
			w.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}    	
    }

}
