/**
 * Holds the result of one timetable evaluation, built by TimeTablingIO.evaluateSolution: unplaced
 * events, distance to feasibility, the three soft-constraint penalty counts and their sum, and
 * whether every hard constraint holds.
 */
public class TTEval {
    /**
     * The -1 and false defaults mark unset values, and the constructor overwrites all of them.
     * Distance counts one per attending student per unplaced event, so unplaced events with 3 and
     * 4 attendees give 7.
     */
    public int distanceToFeasibility = -1;
    public long   unplaced = -1;
    public long   longintensive = -1;
    public long   single = -1;
    public long   endofday = -1;
    public boolean allHardConstraintsSatisfied = false;
    public long   totalSoftConstraintPenalty = -1;

    public TTEval(int distanceToFeasibility,
                  long unplaced,
                  long longintensive,
                  long single,
                  long endofday,
                  boolean allHardConstraintsSatisfied,
                  long totalSoftConstraintPenalty) {
        this.distanceToFeasibility = distanceToFeasibility;
        this.unplaced= unplaced;
        this.longintensive = longintensive;
        this.single = single;
        this.endofday = endofday;
        this.allHardConstraintsSatisfied = allHardConstraintsSatisfied;
        this.totalSoftConstraintPenalty = totalSoftConstraintPenalty;
    }

    /**
     * Prints only validity, distance and total penalty, not the separate counts.
     */
    public void print() {
        System.out.println("valid: " + allHardConstraintsSatisfied +
                "  dtf: " + distanceToFeasibility +
                "  soft-constraint-penalty: " + totalSoftConstraintPenalty);
    }

}
