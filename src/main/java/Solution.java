import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Writer;

public class Solution {
	private ProblemInstance problem;
	public static final int nTimeslots = 45;
	
	public int[] eventSlots = null;  // eventSlots[i] gives the slot to which event i is assigned
	public int[] eventRooms = null;  // eventRooms[i] gives the room to which event i is assigned

	private long fitness=-1; // -1 = uninitialized!

	/**
	 * Leaves both arrays null; only getSolutionTemplate and getSolutionClone use it, and both
	 * assign the arrays right after.
	 */
	private Solution ( ProblemInstance p ){
		problem = p;
	}

	/** create the solution
	 * @param nEvents - the number of events which are part of the solution
	 */	
	public Solution ( int nEvents, ProblemInstance p )
	{
		problem = p;
		
		eventSlots = new int[nEvents];
		eventRooms = new int[nEvents];
		// -1 marks an event with no slot or room yet; the evaluator counts an event with slot -1
		// as unplaced.
		for (int i=0; i<nEvents; i++) eventSlots[i] = eventRooms[i] = -1;
		
	}
	
	/**
	 * write the solution into the given Writer
	 * @param writer - The prepared writer object
	 */	
	public void write (Writer writer){
		try
		{
			PrintWriter outputWriter = new PrintWriter(writer);
			
			for(int j=0; j<eventSlots.length; j++){
						outputWriter.println(Integer.toString(eventSlots[j]) + "\t" + eventRooms[j]);
			}
			// Closing the PrintWriter also closes the writer passed in, so that writer can't be
			// written to afterwards.
			outputWriter.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * write the solution into a file
	 * @param fileName - Name and path of the file in which the solution is to be saved
	 */	
	public void write (String fileName){
			try{
			write(new BufferedWriter(new FileWriter(fileName)));}
			catch(Exception e){
	       		e.printStackTrace();
	       		System.exit(1);
	    		}
	}
	
	/**
	 * get an empty solution object, i.e. having dimensions for the same event and room quantities as this one
	 * @return - the Solution object
	 */
	public Solution getSolutionTemplate () {
		Solution clone = new Solution ( problem );
		
		clone.eventSlots = new int[eventRooms.length];
		clone.eventRooms = new int[eventRooms.length];

		for (int i=0; i<clone.eventRooms.length; i++) clone.eventSlots[i] = clone.eventRooms[i] = -1;
		
		return clone;
	}
	
	public Solution getSolutionClone () {
		Solution clone = new Solution( problem );

		// The arrays are copied, so changing the clone leaves this solution untouched. The problem
		// instance is shared, and fitness starts again at -1.
		clone.eventRooms = eventRooms.clone();
		clone.eventSlots = eventSlots.clone();
		
		return clone;
		
	}
}
